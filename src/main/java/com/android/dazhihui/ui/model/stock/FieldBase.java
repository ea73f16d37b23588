package com.android.dazhihui.ui.model.stock;

import java.io.Serializable;

/**
 * Base of the field groups of a JSON request (header, data): each subclass's fields are written
 * by Gson as the group's keys.
 */
public class FieldBase implements Serializable {
}
