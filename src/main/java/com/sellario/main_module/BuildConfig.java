package com.sellario.main_module;

public final class BuildConfig {
}
