// Replacement for lzy ImagePicker's ImageItem, written from this app's callers: a picked picture
// (the app only names the type, in an unused list).
package com.lzy.imagepicker.bean;

public class ImageItem {
}
