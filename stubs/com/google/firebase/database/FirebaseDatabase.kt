// Stand-in for Firebase Realtime Database (com.google.firebase.database), which is not served here.
// The database is the JSON tree in the file that the system property "firebase.database.file"
// names; stubs/data/database.json is the sample. A listener is called on the main thread once the
// call has returned, as the real client does; a file that can't be read cancels the read.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

class FirebaseDatabase private constructor() {

    fun getReference(path: String) = DatabaseReference(segments(path))

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}

class DatabaseReference internal constructor(private val path: List<String>) {

    fun child(pathString: String) = DatabaseReference(path + segments(pathString))

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val file = System.getProperty("firebase.database.file")
        Handler(Looper.getMainLooper()).post {
            val root = try {
                File(file).reader().use { JsonParser().parse(it) }
            } catch (e: Exception) {
                listener.onCancelled(DatabaseError("Database file $file: $e"))
                return@post
            }
            listener.onDataChange(DataSnapshot(path.lastOrNull(), walk(root, path)))
        }
    }
}

class DataSnapshot internal constructor(val key: String?, private val value: JsonElement?) {

    val children: Iterable<DataSnapshot>
        get() = (value as? JsonObject)?.entrySet()?.map { DataSnapshot(it.key, it.value) } ?: emptyList()

    fun exists() = value != null && !value.isJsonNull

    fun child(path: String) = segments(path).let { DataSnapshot(it.lastOrNull(), walk(value, it)) }

    fun <T> getValue(valueType: Class<T>): T? = if (exists()) Gson().fromJson(value, valueType) else null
}

class DatabaseError(val details: String)

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)
    fun onCancelled(databaseError: DatabaseError)
}

annotation class Exclude

private fun segments(path: String) = path.split('/').filter { it.isNotEmpty() }

private fun walk(node: JsonElement?, path: List<String>) =
    path.fold(node) { n, key -> (n as? JsonObject)?.get(key) }
