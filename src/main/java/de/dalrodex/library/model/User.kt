/*
 * Mutable username/password pair that Moshi writes under keys "username" and "password".
 */
package de.dalrodex.library.model

import com.squareup.moshi.Json

data class User(
      @Json(name = "username") var username : String,
      @Json(name = "password") var password : String
  )
