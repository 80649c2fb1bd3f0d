package com.google.firebase.firestore

// Stand-in for Cloud Firestore (not served): see FirebaseFirestore.kt.

import java.util.UUID

class CollectionReference internal constructor(val firestore: FirebaseFirestore, val id: String) {
    fun document(): DocumentReference = DocumentReference(this, UUID.randomUUID().toString())
}
