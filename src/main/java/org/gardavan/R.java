package org.gardavan;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
}
