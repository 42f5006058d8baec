package com.zaltatro.android.common.entity;

/** Marks a data class whose field names are the keys of the JSON it is read from or written to. */
public interface INotObfuscateEntity {
}
