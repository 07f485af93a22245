/*
 * Holds a live session's poster, question, stream URL, state and goods list, and the nested
 * GoodsVo describes one listed good.
 */
package com.jm.ec.ui.home

data class LiveZhiboEntity(var poster:String = "",var question:String = "",var liveUrl: String = "",val goodList:ArrayList<GoodsVo> = ArrayList(), var state:String = "")
{
    class GoodsVo(var name:String = "",var price:String = "", var imageUrl: String = "", var state:String = "")
}
