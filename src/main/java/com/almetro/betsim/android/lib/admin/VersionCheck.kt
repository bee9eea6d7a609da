/*
 * Parses a version entry from a Firebase snapshot whose key is its numeric index; priority holds
 * only for case-insensitive "true".
 */
package com.almetro.betsim.android.lib.admin

import com.google.firebase.database.DataSnapshot

class VersionCheck(val index: Int, val name: String, val code: Int, val priority: Boolean) {

    constructor(data: DataSnapshot) : this(data.key!!.toInt(),
            data.child("name").value.toString(),
            data.child("code").value.toString().toInt(),
            data.child("priority").value.toString().toBoolean())
}
