/*
 * Selectable option with a type, a name and a checked flag, which a wheel picker displays by its
 * name and which can be passed as Serializable.
 */
package com.jm.ec.ui.car

import com.github.gzuliyujiang.wheelview.contract.TextProvider
import java.io.Serializable

data class BillInfoEntity(var type: Int = 0,
                          var name: String = "",
                          var checked: Boolean = false) : Serializable, TextProvider {
    override fun provideText(): String? {
        return this.name
    }
}
