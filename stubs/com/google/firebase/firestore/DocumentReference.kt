package com.google.firebase.firestore

// Stand-in for Cloud Firestore (not served): see FirebaseFirestore.kt. set() appends the document to
// the collection's local file.

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import org.json.JSONObject

class DocumentReference internal constructor(val parent: CollectionReference, val id: String) {
    fun set(data: Any): Task<Void> {
        val json = JSONObject((data as Map<*, *>).mapKeys { it.key.toString() })
        json.put("__id", id)
        val dir = parent.firestore.dir.apply { mkdirs() }
        File(dir, parent.id + ".jsonl").appendText(json.toString() + "\n")
        return Tasks.forResult(null)
    }
}
