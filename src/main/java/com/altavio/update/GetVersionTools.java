package com.altavio.update;

/** The version helper under the name the update screens use. */
public class GetVersionTools extends com.gartatra.util.GetVersionTools {
}
