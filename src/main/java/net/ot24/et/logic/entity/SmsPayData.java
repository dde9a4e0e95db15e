package net.ot24.et.logic.entity;

/** A stored SMS payment option. */
public class SmsPayData {
}
