package com.google.firebase.firestore

// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served): no server is
// reached; each document written is kept locally, one JSON line per document, in
// <files dir>/firestore/<collection>.jsonl of the default FirebaseApp's context.

import com.google.firebase.FirebaseApp
import java.io.File

class FirebaseFirestore private constructor(val dir: File) {
    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseFirestore =
            FirebaseFirestore(File(FirebaseApp.getInstance().applicationContext.filesDir, "firestore"))
    }
}
