import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

public final class ScoreClient {
	
	/**
	 * One buffer is shared by all fetch calls and cleared at the start of each.
	 */
	private StringBuffer buffer = new StringBuffer();
	
	private int limitedCount=0;
	
	//if true, only the first limitedCount characters of the response are read.
	public boolean limitedRead;

	
	/**
	 * uid must not be null. All values go into the query string as given.
	 */
	public final boolean  submitScore(String uri, String uid,int million,int extra, int score){
		try{
				// With limitedRead set, a count of 0 means no reply bytes are read. True then
				// means only that the request opened without an exception.
				limitedCount=0;	
				String sendStr = uri+"?m="+String.valueOf(million).trim()+"&e="+String.valueOf(extra).trim()+"&u="+uid.trim()+"&s="+String.valueOf(score).trim();
				fetch(sendStr);
			    
		}catch(IOException  ioex)	{
			return false;		   
  		}catch(Exception  ex)	{
			return false;		  
  		}
		return true;

	}
	
	public final String  fetchScore(String uri){
		try{
				// 105 is the 5-character "score" marker plus 100 characters. This fits only when
				// the marker starts the reply.
				limitedCount=105;			
			    StringBuffer sb = fetch(uri);
			    String sr, out;
				sr = new String(sb);				
				// A reply without "score" is an error, not a table.
				int offX = sr.indexOf("score");
				if(offX<0)
					throw new IOException("no score reply");
				sr = sr.substring(offX+5);
				out = sr.replace('#',' ');
				return out;
		}catch(IOException  ioex)	{
			return "IOException :"+ioex;		   
  		}catch(Exception  ex)	{
			return ("Exception :"+ex);		   
  		}

	}
		
	/**
	 * To establish HTTP connection.It opens InputConnection and input stream
	 * @param uri server url
	 * @return             read bytes data as a StringBuffer object
 * @throws IOException 
     */
  public final StringBuffer fetch(String uri) throws IOException {
  	
  	Connection connection = null;
  	InputStream inputStream = null;
  	try{
 
  	/*
  	 * If failed to establish a connection an IOException should be thrown.
  	 */
    connection = (StreamConnection) Connector.open(uri);		
	/*
  	 * If failed to establish a input stream an IOException should be thrown.
  	 */	
  	inputStream = (InputStream)((InputConnection)connection).openInputStream();
  	int ch;
  	buffer.setLength(0);
  	/*
  	 * If failed to reading data from an InputConnection, an IOException should be thrown.	   
       */
  	if(limitedRead){
  		//read at most limitedCount characters, up to the end of the stream
  		for(int i=0;i<limitedCount && (ch = inputStream.read()) != -1;i++){
  			buffer.append((char) ch);
  		}
  	}else{
  		while ((ch = inputStream.read()) != -1) 	{		  		
  			buffer.append((char) ch);
  		}
  	}
  	
	}finally{
		// Read and close errors reach the caller, and the two public methods turn them into false
		// or an error text.
		if(inputStream!=null)
			inputStream.close();
		if(connection!=null)
			connection.close();
		
		
	}
	
	return buffer;
	
								 
 }

				       
}
