import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Splits a text at its spaces into lines that fit the 128-pixel-wide screen in the small plain
 * system font.
 */
class parseString{
	
	public static Vector parseString(String text){
		Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		Vector lines=new Vector();
		String line="";
		int start=0;
		while(start<=text.length()){
			int end=text.indexOf(' ',start);
			if(end<0)
				end=text.length();
			String word=text.substring(start,end);
			if(line.length()>0 && font.stringWidth(line+" "+word)>128){
				lines.addElement(line);
				line=word;
			}else if(line.length()>0){
				line=line+" "+word;
			}else{
				line=word;
			}
			start=end+1;
		}
		lines.addElement(line);
		return lines;
	}
}
