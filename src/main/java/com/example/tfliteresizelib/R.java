package com.example.tfliteresizelib;

public final class R {
    private R() {}
}
