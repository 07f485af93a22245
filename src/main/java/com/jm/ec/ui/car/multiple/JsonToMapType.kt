/*
 * Gson TypeToken subclass capturing HashMap<String, String> so the generic type survives erasure.
 */
package com.jm.ec.ui.car.multiple

import com.google.gson.reflect.TypeToken

import java.util.HashMap

class JsonToMapType:TypeToken<HashMap<String, String>>()
