package com.elnerel.bluebox.jinji.bean;

import com.elnerel.bluebox.common.bean.Cover;

/**
 * 头像，与 Cover 同形
 */
public class Avatar extends Cover {
}
