/*
 * Hosts the Flutter UI and, once the engine is configured, creates six channel bridges on its Dart
 * executor's binary messenger, each one given this activity as its context.
 */
package com.example.new_make_money

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    /**
     * These fields keep the bridges referenced for the activity's lifetime; they are assigned only
     * in configureFlutterEngine, so reading one earlier throws.
     */
    private lateinit var soundBridge: BigMoneySoundBridge
    private lateinit var systemBridge: BigMoneySystemBridge
    private lateinit var stateBridge: BigMoneyStateBridge
    private lateinit var rankingBridge: BigMoneyRankingBridge
    private lateinit var pangleAdBridge: BigMoneyPangleAdBridge
    private lateinit var dirichletAdBridge: BigMoneyDirichletAdBridge

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // The base implementation runs before any bridge is created.
        super.configureFlutterEngine(flutterEngine)
        soundBridge = BigMoneySoundBridge(this, flutterEngine.dartExecutor.binaryMessenger)
        systemBridge = BigMoneySystemBridge(this, flutterEngine.dartExecutor.binaryMessenger)
        stateBridge = BigMoneyStateBridge(this, flutterEngine.dartExecutor.binaryMessenger)
        rankingBridge = BigMoneyRankingBridge(this, flutterEngine.dartExecutor.binaryMessenger)
        // This ad bridge is the only one that also receives the engine itself.
        pangleAdBridge = BigMoneyPangleAdBridge(
            this,
            flutterEngine.dartExecutor.binaryMessenger,
            flutterEngine,
        )
        dirichletAdBridge = BigMoneyDirichletAdBridge(this, flutterEngine.dartExecutor.binaryMessenger)
    }
}
