package com.sellario.app.lib.securityidentifylib;

public final class BuildConfig {
}
