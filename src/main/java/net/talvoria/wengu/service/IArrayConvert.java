package net.talvoria.wengu.service;

import java.util.List;

/**
 * Implementations here return an empty list, not null, for empty or bad content.
 */
public interface IArrayConvert {
	/**
	 * 转换
	 * @param content
	 * @return
	 */
	public List convert(String content);
}
