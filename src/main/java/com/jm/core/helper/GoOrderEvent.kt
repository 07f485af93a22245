/*
 * Declares an empty class with no members, so its instances differ only by type.
 */
package com.jm.core.helper

class GoOrderEvent
