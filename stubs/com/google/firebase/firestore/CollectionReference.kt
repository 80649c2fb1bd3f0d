package com.google.firebase.firestore

// Stand-in for Cloud Firestore (not served): see FirebaseFirestore.kt. id is the collection's path
// ("AI_Logs/melsara/2026-01-01" for a collection under a document).

import java.util.UUID

class CollectionReference internal constructor(val firestore: FirebaseFirestore, val id: String) {
    fun document(): DocumentReference = DocumentReference(this, UUID.randomUUID().toString())

    fun document(documentPath: String): DocumentReference = DocumentReference(this, documentPath)
}
