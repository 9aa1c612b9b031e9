package net.talvoria.wengu.service;

/**
 * Returns null when content cannot be converted; callers pass only non-null content.
 */
public interface IObjectConvert {
	/**
	 * 转换
	 * @param content
	 * @return
	 */
	public Object convert(String content);
}
