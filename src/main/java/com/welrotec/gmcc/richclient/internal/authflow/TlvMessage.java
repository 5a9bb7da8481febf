/*
 * Holds one parsed reply as a map from Byte tag to value bytes, filled by
 * SmsRegistration.parseTlv, with one getter per tag; a getter returns null when its tag is absent.
 */
package com.welrotec.gmcc.richclient.internal.authflow;

import java.util.HashMap;
import java.util.Map;

final class TlvMessage
{
  Map tlvs = new HashMap();
  
  final byte[] getHeader()
  {
    return (byte[])this.tlvs.get( (byte)0x01 );
  }
  
  final byte[] getVersion()
  {
    return (byte[])this.tlvs.get( (byte)0x02 );
  }
  
  final byte[] getSequence()
  {
    return (byte[])this.tlvs.get( (byte)0x03 );
  }
  
  final byte[] getStatus()
  {
    return (byte[])this.tlvs.get( (byte)0x04 );
  }
  
  final String getHttpStatus()
  {
    String ret = null;
    byte[] bytes = (byte[])this.tlvs.get( (byte)0x05 );
    
    // Reads tag 0x05 as a hex number and returns it in decimal; for example, bytes 0x00 0xC8 give
    // "200". An absent or empty tag gives null.
    if( bytes != null && bytes.length > 0 )
      ret = String.valueOf( Integer.parseInt( AuthenticationUtils.bytesToHex( bytes, "" ), 16 ) );
    
    return ret;
  }
  
  final byte[] getEncryptedConsumerKey()
  {
    return (byte[])this.tlvs.get( (byte)0x14 );
  }
  
  final byte[] getEncryptedToken()
  {
    return (byte[])this.tlvs.get( (byte)0x15 );
  }
  
  final byte[] getEncryptedTokenSecret()
  {
    return (byte[])this.tlvs.get( (byte)0x16 );
  }
}
