/*
 * Plain data holder for a company's registration details; is_force defaults to "1".
 */
package com.jm.ec.ui.login

data class RegisterVo(
var id: String = ""//公司id
,var name: String = ""//公司名称
,var is_force: String = "1"
,var license_img: String = ""//营业执照路径
)
