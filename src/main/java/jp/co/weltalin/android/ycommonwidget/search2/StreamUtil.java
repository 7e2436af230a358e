/*
 * Reads an InputStream fully into a byte array, 1 KB at a time, then closes it.
 */
package jp.co.weltalin.android.ycommonwidget.search2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class StreamUtil {

	public static byte[] readAll(InputStream is){
	    byte[] result = null;
	    // A null stream gives null; so does any read error.
	    if(is != null){
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = null;
            try{
                baos = new ByteArrayOutputStream();
                // Stops when read returns 0 or -1, so a read of zero bytes also ends the data.
                for(int size = 0; (size = is.read(buffer)) > 0; ){
                    baos.write(buffer, 0, size);
                }
                result = baos.toByteArray();
            }catch(Exception e){
                e.printStackTrace();
                result = null;
            }finally{
	            if(baos != null){
	                try {
	                    baos.close();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
                // The caller's stream is always closed here, even after an error, so it cannot be
                // reused.
                try{
                    is.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
	        }
	    }

	    return result;
	}
}
