/*
 * Fetches one screenshot by number and saves it to a file path, doing all the work in the
 * constructor. With USE_SOCKET, which starts false, it sends three byte-reversed ints over a
 * socket and reads back a length-prefixed image. Otherwise load performs an HTTP GET, the body is
 * decoded as a bitmap, and saveMyBitmap writes it as JPEG. load also records the response's "sign"
 * header, which getScreenImageSign returns. addWater acts only in socket mode, laying a logo over
 * the saved file.
 */
package com.welrozo.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.welrozo.R;
import com.welrozo.util.HttpUtil;
import com.welrozo.util.ImageUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

//从服务器获得截屏图片
public class ScreenGetDemo {
	public static String TAG = "ScreenGetDemo";
	public static String SERVER_ADDR = "ss1.screens.example";
	public static int SERVER_PORT = 9021;
	public static String SERVER_URL = "http://screens.example/ss/ss.php?";
	private static boolean DEBUG = true;
	static int BITSLENGTH = 8;
	static int INTSIZE = 4;
	private String dir; // image save place
	private String imagePath;
	private Socket socket;
	private String imageSign = null;
	private boolean USE_SOCKET = false;
	private HttpClient mHttpClient = HttpUtil.createHttpClient();

	/**
	 * The constructor performs the whole fetch and writes the image to path. USE_SOCKET picks the
	 * raw socket protocol; otherwise an HTTP GET is used.
	 */
	public ScreenGetDemo(int ss_number, String path) throws UnknownHostException, IOException  { 

	    imagePath = path;
	    
	    if(DEBUG)Log.d(TAG,"ScreenGetDemo init");
	    if(USE_SOCKET){	    
			socket = new Socket(SERVER_ADDR, SERVER_PORT);
					
			DataOutputStream doc = new DataOutputStream(socket.getOutputStream());
			DataInputStream in_doc = new DataInputStream(socket.getInputStream());
			
			// The output file is opened before any reply arrives, so it is created even when no
			// image bytes follow.
			DataOutputStream out = new DataOutputStream(new FileOutputStream(imagePath));
			
		    // DataOutputStream writes big-endian, so reversing the bytes first puts each value on
		    // the wire low byte first.
		    doc.writeInt( convertEndian(1001,INTSIZE) ); // Version
		    doc.writeInt( convertEndian(4,INTSIZE) ); // Param: ID
		    doc.writeInt( convertEndian(ss_number,INTSIZE) ); // Value
		
		    // get image
		    int imgSize = in_doc.readInt();
		    // The length comes back in the same reversed order and is turned around the same way.
		    imgSize = convertEndian(imgSize, INTSIZE);
		    if(DEBUG)Log.d(TAG,"read back: "+imgSize);
		    // A zero or negative size writes nothing, leaving an empty file.
		    if( imgSize > 0 ) {
		    	byte[] data = new byte[imgSize ];
		    	int total_read = 0;
		    	int read;
		        // Ensure complete data is read
		        while(total_read < imgSize)
		        {
		            // A single read may return fewer bytes than requested, so the loop keeps
		            // reading at the current offset until imgSize bytes are in.
		            read = in_doc.read(data, total_read, imgSize - total_read);
		            if(read == -1) break; // EOF
		            total_read += read;
		        }
		    	out.write( data );
		    }
		    out.close();
		    socket.close();
		    if(DEBUG)Log.d(TAG,"save OK");			
    }else
    {
    	InputStream in_doc = load(Uri.parse(SERVER_URL+"client=tve&"+"c="+ss_number));
    	Bitmap data = BitmapFactory.decodeStream(in_doc); 
    	in_doc.close();
    	// decodeStream returns null when the body is not a decodable image; then nothing is saved.
    	if(data != null){
    		saveMyBitmap(data,imagePath);
    	}
    	
    }
	}
	// 根据Url获取图片数据流
	public InputStream load(Uri uri) throws IOException {
		HttpGet request = new HttpGet(uri.toString());
		request.addHeader("Accept-Encoding", "gzip");
		HttpResponse response = mHttpClient.execute(request);

		HttpEntity entity = response.getEntity();

		// store the sign of the screen just grabbed
		Header[] headers = response.getHeaders("sign");
		// With several "sign" headers the last one wins; with none, the previous value stays (null
		// at first).
		if(headers != null) {
			for(int i =0; i < headers.length;i++){
				imageSign = headers[i].getValue();
			}
		}


		return HttpUtil.getUngzippedContent(entity);
	}
	
	public String getScreenImageSign() {
		return imageSign;
	}
	
	// convert form Network byte order to host byte order
	public int convertEndian(int iSrc, int iUsedLen) // Src (MSB-LSB: 32-1);
														// Dst (MSB-LSB: 1,2,3,4)
	{
		int iResult = 0;
		// Reverses the low iUsedLen bytes, capped at 4. For 0x11223344 with length 2: step 1 gives
		// 0x44, step 2 gives 0x4433. With length 4 the result is 0x44332211. The unsigned shift
		// keeps the sign bit from spreading.
		for (int i = 0, src = iSrc; i < INTSIZE && i < iUsedLen; i++) {
			iResult <<= BITSLENGTH; // Left shift 8 bits
			iResult |= (src & 0xFF); // Get low 8-bit of src
			src >>>= BITSLENGTH; // Right shift 8 bits, fill with zero
		}
		return iResult;
	}
	
	//add the logo
	public void addWater(Resources res) throws IOException{
		// Socket mode saves raw bytes straight to imagePath, so the logo is laid over what is
		// decoded back from that file.
		if(USE_SOCKET){
			if(DEBUG)Log.d(TAG,"add water");
		Bitmap src = BitmapFactory.decodeFile(imagePath);
		Bitmap water = BitmapFactory.decodeResource(
				res, R.drawable.water_logo);
		Bitmap dest = ImageUtil.createWaterBitmap(src,water);
		if(dest != null){
    		saveMyBitmap(dest,imagePath);
    	}
		src.recycle();
		water.recycle();
		dest.recycle();
		if(DEBUG)Log.d(TAG,"add water end");
		}
	}
	
	public void saveMyBitmap(Bitmap bitmap, String path) throws IOException {
		File f = new File(path);
		// FileOutputStream truncates any existing file, so an older image at this path is
		// replaced.
		f.createNewFile();
		FileOutputStream fOut = new FileOutputStream(f);

		// The image is always encoded as JPEG at quality 100, whatever extension the path has.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		fOut.flush();
		fOut.close();
	}

}
