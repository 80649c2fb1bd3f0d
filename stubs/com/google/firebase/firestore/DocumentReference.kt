package com.google.firebase.firestore

// Stand-in for Cloud Firestore (not served): see FirebaseFirestore.kt. set() appends the document to
// the collection's local file (a nested collection's file lies in folders named by its path).

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import org.json.JSONObject

class DocumentReference internal constructor(val parent: CollectionReference, val id: String) {
    fun set(data: Any): Task<Void> {
        val json = JSONObject((data as Map<*, *>).mapKeys { it.key.toString() })
        json.put("__id", id)
        val file = File(parent.firestore.dir, parent.id + ".jsonl")
        file.parentFile?.mkdirs()
        file.appendText(json.toString() + "\n")
        return Tasks.forResult(null)
    }

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(parent.firestore, "${parent.id}/$id/$collectionPath")
}
