package com.sellario.port_state_module;

public final class BuildConfig {
}
