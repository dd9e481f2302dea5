package com.tortator.homework.read;

/** A recording made on the reading screen (the screen keeps a field of this type). */
public class RecordVoice {
}
