package com.sellario.mine_module;

public final class BuildConfig {
}
