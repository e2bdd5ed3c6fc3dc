// Stand-in for the AppLovin SDK (not served by any registry here): SDK settings.
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
