/*
 * Hosts the Flutter UI; onCreate only hands its saved and persistent state to FlutterActivity.
 */
package com.example.app

import android.os.Bundle
import android.os.PersistableBundle

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity(){
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
     }
}
