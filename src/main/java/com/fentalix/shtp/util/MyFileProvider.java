package com.fentalix.shtp.util;

import androidx.core.content.FileProvider;

/**
 * 文件内容提供者
 */
public class MyFileProvider extends FileProvider {
}
