/*
 * Splits delimited text into rows and columns and turns each row into an object through the
 * subclass's convert(String[]), keeping only non-null results. Both separators are regular
 * expressions passed to String.split, so a custom separator with special characters must be
 * escaped; the defaults split rows on newlines and columns on commas.
 */
package net.talvoria.wengu.service;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.talvoria.wengu.utils.DebugUtils;

public abstract class AbstractCSVConvert implements IArrayConvert{
	private String lineSplitChar = "\\n";
	private String columnSplitChar = ",";
	
	public AbstractCSVConvert(){
		super();
	}
	
	public AbstractCSVConvert(String lineSplitChar,String columnSplitChar){
		super();
		this.lineSplitChar = lineSplitChar;
		this.columnSplitChar = columnSplitChar;
	}
	
	/**
	 * 转换
	 */
	public final List convert(String content){
		DebugUtils.println("搜索结果：  "+content);
		List lst = new ArrayList();
		
		if(TextUtils.isEmpty(content)){
			return lst;
		}
		
		String[] lines = content.split(this.lineSplitChar);
		
		if(lines.length>0){
			for(int i=0;i<lines.length;i++){
				// For "a,b\nc" the rows give {"a","b"} and then {"c"}; String.split drops trailing
				// empty columns, so "a,," becomes {"a"}.
				String[] columns = lines[i].split(this.columnSplitChar);
				Object obj = convert(columns);
				
				if(obj != null){
					lst.add(obj);
				}
			}
		}
		
		return lst;
	}
	
	/**
	 * 转换
	 * @param columns
	 * @return
	 */
	public abstract Object convert(String[] columns);
}
