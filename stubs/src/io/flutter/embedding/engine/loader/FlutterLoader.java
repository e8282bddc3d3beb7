// Stand-in for the Flutter engine's FlutterLoader: Flutter bundles the Dart side's assets under
// flutter_assets/ in the APK's assets.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    public String getLookupKeyForAsset(String asset) {
        return "flutter_assets/" + asset;
    }
}
