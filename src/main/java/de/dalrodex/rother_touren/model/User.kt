package de.dalrodex.rother_touren.model

import android.arch.persistence.room.Entity
import com.squareup.moshi.Json

/**
 * Model representing a user
 */
@Entity
data class User(

        /** The username of a rother_touren user account.  */
        @Json(name = "username")
        var username: String,

        /** And the password  */
        @Json(name = "password")
        var password: String
)
