package com.sellario.login_module;

public final class BuildConfig {
}
