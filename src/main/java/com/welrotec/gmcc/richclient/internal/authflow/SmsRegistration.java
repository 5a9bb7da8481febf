/*
 * Runs a device registration over data SMS through a single shared instance. configure must come
 * first: it stores the destination number, port and timeout, sets the callback handler and starts
 * the worker HandlerThread with its ResponseHandler. start fetches a certificate, encrypts a fresh
 * AES transport key with it, splits the result into three TLV-encoded data SMS tagged with a new
 * sequence value, sends them and queues a timeout. onReceive passes incoming data SMS and send
 * reports to the worker, which decrypts the returned credentials with the same transport key in
 * commitCredentials and commits them through the session. Results reach the caller's callback
 * through finishWithResult, which also stops the worker thread.
 */
package com.welrotec.gmcc.richclient.internal.authflow;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.welrotec.gmcc.richclient.authentication.AuthenticationCallback;
import com.welrotec.gmcc.richclient.authentication.AuthenticationException;
import com.welrotec.gmcc.richclient.authentication.AuthenticationResult;
import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.connector.GMCCConnectorInternal;
import com.welrotec.gmcc.richclient.internal.authentication.AuthenticationNotifier;
import com.welrotec.gmcc.richclient.internal.config.AppConfig;
import com.welrotec.gmcc.richclient.internal.config.ConfigKey;
import com.welrotec.gmcc.richclient.internal.crypto.CryptoException;
import com.welrotec.gmcc.richclient.internal.crypto.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

public final class SmsRegistration
{
  private String token;
  private OAuthToken credentials;
  private AuthenticationManager session;
  /**
   * Sent as tag 0x01 in every outgoing part and compared byte for byte with tag 0x01 of each
   * reply.
   */
  static final byte[] HEADER = { 71, 77, 67, 67 };
  /**
   * Sent as tag 0x02 in every outgoing part; replies must carry the same bytes in tag 0x02.
   */
  static final byte[] PROTOCOL_VERSION = { 1, 2 };
  /**
   * A reply whose tag 0x04 equals this counts as a success; any other value is a failure code.
   */
  static final byte[] SUCCESS_CODE = { 1, 0 };
  /**
   * Incremented once per enrollment and reset to 0 on reaching 256, so it stays in 0..255 and fits
   * sequenceBytes[0].
   */
  private short sequence = 0;
  /**
   * Byte 0 holds the counter and byte 1 a new random byte per enrollment; ResponseHandler drops
   * replies whose tag 0x03 differs, so replies carrying another attempt's sequence are ignored.
   */
  byte[] sequenceBytes = new byte[2];
  
  private static final byte[] iv = new byte[16]; 
  /**
   * Raw AES key of the latest enrollment. Only its certificate-encrypted form is sent, and these
   * bytes later decrypt the credentials, so a new start replaces the key used for any reply still
   * pending.
   */
  private static byte[] transportKey;
  /**
   * Milliseconds before the timeout message fails a flow that is still waiting; configure may
   * override the value.
   */
  long timeoutMillis = 60000;
  
  /**
   * Set by sendSms and cleared when the flow finishes or a final reply arrives; it gates
   * forwarding of received SMS, the timeout and send-failure handling.
   */
  boolean awaitingResponse = false;
  /**
   * True after one of the two success parts has been stored, so that the other part triggers
   * commitCredentials.
   */
  boolean halfComplete = false;
  
  /**
   * These three are filled by ResponseHandler from the success parts and decrypted in
   * commitCredentials.
   */
  byte[] encryptedToken = null;
  byte[] encryptedConsumerKey = null;
  byte[] encryptedTokenSecret = null;
  
  private short port;
  private String phoneNumber = null;
  
  /**
   * Written by configure, start and finishWithResult and read in onReceive, which may run on
   * different threads.
   */
  private volatile AuthenticationCallback callback;
  private volatile HandlerHolder handlerHolder = new HandlerHolder();
  private volatile ResponseHandler handler;
  private volatile Looper looper;
  
  SmsRegistration()
  {
  }
  
  /**
   * Rebuilds the raw reply by concatenating the user data of each PDU in order, then parses it as
   * TLV. On API 23 and later, the format extra is passed to createFromPdu when present.
   */
  TlvMessage parseSmsIntent( Intent intent ) throws AuthenticationException
  {
    if( intent == null || intent.getExtras() == null )
      throw new AuthenticationException("Intent or intent extra is empty");
    
    Bundle extras = intent.getExtras();
    Object[] pdus = (Object[])extras.get ("pdus");
    SmsMessage[] messages = new SmsMessage[ pdus.length ];
    
    String format = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      format = extras.getString ("format");
    
    for( int i = 0; i < pdus.length; i++ )
    {
      if( format != null )
        messages[i] = SmsMessage.createFromPdu( (byte[])pdus[i], format );
      else
        messages[i] = SmsMessage.createFromPdu( (byte[])pdus[i] );
    }
    
    ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();

    try
    {
      for( int i = 0; i < messages.length; i++ )
        byteArrayStream.write( messages[i].getUserData() );
    }
    catch( IOException ioe )
    {
      throw new AuthenticationException("Unable to read data in SMS", ioe);
    }

    return this.parseTlv( byteArrayStream.toByteArray() );
  }
  
  /**
   * Each record is one tag byte, one length byte and that many value bytes. For example, 03 02 05
   * 9A gives byteCount 4, stores tag 0x03 with value 05 9A and leaves an empty array, which ends
   * the loop.
   */
  private TlvMessage parseTlv( byte[] data ) throws AuthenticationException
  {
    TlvMessage tlvMessage = new TlvMessage();
    int byteCount;
    byte[] value;
    
    try
    {
      while( data.length > 0 )
      {
        Byte type = new Byte( data[0] );
        // Masking with 0xFF reads lengths 128 to 255 as positive instead of negative.
        byteCount = 2 + ( 0xFF & data[1] );
        value = Arrays.copyOfRange( data, 2, byteCount );
        
        // A repeated tag rejects the whole message.
        if( !tlvMessage.tlvs.containsKey( type ) )
          tlvMessage.tlvs.put( type, value );
        else
          throw new AuthenticationException("TAG already exists");
        
        // A length past the end makes this copy's start exceed its end, and a lone trailing byte
        // fails on data[1]; both exceptions become "Unable to parse TLV".
        data = Arrays.copyOfRange( data, byteCount, data.length );
      }
    }
    catch( ArrayIndexOutOfBoundsException ae )
    {
      throw new AuthenticationException("Unable to parse TLV", ae);
    }
    catch( IllegalArgumentException ae )
    {
      throw new AuthenticationException("Unable to parse TLV", ae);
    }
    catch( NullPointerException ne )
    {
      throw new AuthenticationException("Unable to parse TLV", ne);
    }
    
    // Header, version and sequence must all be present; the remaining tags are checked by the
    // callers.
    boolean validTlv = tlvMessage.tlvs.containsKey( new Byte( (byte) 0x01 ) ) 
                       && tlvMessage.tlvs.containsKey( new Byte( (byte) 0x02 ) )
                       && tlvMessage.tlvs.containsKey( new Byte( (byte) 0x03 ) );
    if( !validTlv )
      throw new AuthenticationException("Incomplete MT received");
    
    return tlvMessage;
  }
  
  public synchronized static SmsRegistration getInstance()
  {
    // Returns the one instance held in INSTANCE, which is created when the class is initialised.
    return INSTANCE;
  }
  
  /**
   * Turns a hex string's byte count into the one-byte length field; for example, a 180-character
   * key slice is 90 bytes. Above 255 bytes it throws, and a result shorter than two characters is
   * left-padded with "0".
   */
  private String lengthHex( String hex ) throws AuthenticationException
  {
    String result;
    int byteLength = hex.length() / 2;
    
    if( byteLength > 255 )
      throw new AuthenticationException("Value of length of hex string is more than 255 bytes");
    
    result = AuthenticationUtils.toHexByte( byteLength );
    
    while( result.length() < 2 )
      result = 0 + result;
    
    return result;
  }
  
  // The transport key is split over three SMS parts; only the last part also carries the realm.
  private List buildSmsParts( String transportHeaderHex, String transportKeyHex, 
      String realm ) throws AuthenticationException
  {
    List body = new ArrayList();
    
    for( int i = 0; i < 3; i++ )
    {
      String smsHex = transportHeaderHex;
      String keyPart;
      String realmHex = null;
      
      // startEnrollment guarantees a 512-character key, so the first two parts take characters
      // 0-180 and 180-360 (90 bytes each) and the last takes 360-512 (76 bytes).
      if( i < 2 )
        keyPart = transportKeyHex.substring( 180 * i, 180 * ( i + 1 ) );
      else
      {
        keyPart = transportKeyHex.substring( 360 );
        realmHex = AuthenticationUtils.bytesToHex( realm.getBytes(), "" );
      }
      
      // Tag 0x04 with length 2 holds the total part count, 3, and this part's 1-based index.
      smsHex += "0402" + AuthenticationUtils.toHexByte( 3 ) + AuthenticationUtils.toHexByte( i + 1 );
      // Tag 0x14 carries the key slice; tag 0x15, added only to the last part, holds
      // realm.getBytes() in the platform default charset, as hex.
      smsHex += "14" + lengthHex( keyPart ) + keyPart;
      
      if( realmHex != null )
        smsHex += "15" + lengthHex( realmHex ) + realmHex;
      
      body.add( smsHex );
    }
    
    return body;
  }
  
  /**
   * Posts message 0 to the handler set by configure, with the result code in arg1 and the callback
   * as obj, then resets both flags. Quitting the looper discards its queued messages, including a
   * pending timeout, and clearing handler and looper lets the next configure start a fresh thread.
   * Throws IllegalStateException if configure never set a handler.
   */
  void finishWithResult( int code )
  {
    if( !this.handlerHolder.hasHandler() )
      throw new IllegalStateException( "Unable to send message to callback" );
    
    this.handlerHolder.getHandler().obtainMessage( 0, code, 0, this.callback ).sendToTarget();
    this.awaitingResponse = false;
    this.halfComplete = false;
    
    if( this.looper != null )
    {
      this.looper.quit();
      this.handler = null;
      this.looper = null;
    }
  }
  
  /**
   * A tag 0x04 that is absent or differs from SUCCESS_CODE is reported as its hex code; otherwise
   * the HTTP status is reported. A success code with a 2xx status throws, because that is not a
   * failure. Every other case logs ENROL_ACCESS_TOKEN_FAILED and ends the flow.
   */
  void handleResponse( TlvMessage mt ) throws AuthenticationException
  {
    byte[] code = mt.getStatus();
    String httpStatus = mt.getHttpStatus();
    String output = "";
    
    if( code == null && httpStatus == null )
      throw new AuthenticationException("Response code are both null");
    
    if( !Arrays.equals( code, SUCCESS_CODE ) )
      output = "SMS server response unsuccessful. Communication with GMCC server not performed. Code: " 
          + AuthenticationUtils.bytesToHex( code, "" );
    else
    {
      if( ( Integer.parseInt( httpStatus ) / 100 ) == 2 )
        throw new AuthenticationException("Error processing failed. Response is successful.");
      
      output = "GMCC server communication is unsuccessful. HTTP status: " + httpStatus;
    }
    
    RegistrationEvent event = new RegistrationEvent( AuthenticationResult.ENROL_ACCESS_TOKEN_FAILED, output );
    AuthenticationManager.logRegistrationEvent(  event );
    finishWithResult( AuthenticationResult.ENROL_ACCESS_TOKEN_FAILED );
  }
  
  /**
   * All parts are converted before any is sent, so a bad hex part sends nothing and leaves
   * awaitingResponse unchanged.
   */
  private void sendSms( List parts ) throws AuthenticationException
  {
    SmsManager smsMgr = SmsManager.getDefault();
    List smsBytes = new ArrayList();
    
    try
    {
      for( String part : (List<String>) parts )
        smsBytes.add( AuthenticationUtils.hexToBytes( part ) );
    }
    catch( Exception e )
    {
      throw new AuthenticationException("Fail to parse hexadecimal sms body into bytes");
    }
    
    // Set before the first send, so that a reply or send report arriving quickly is not discarded
    // by onReceive or ResponseHandler.
    this.awaitingResponse = true;
    
    for( int i = 0; i < smsBytes.size(); i++ )
    {
      byte[] data = (byte[]) smsBytes.get( i );      
      Intent intent = new Intent( "com.welrotec.gmcc.richclient.authentication.AUTHENTICATION_SMS_SENT" );
      
      // Each send report carries this part's 1-based number under LOGGING_ID.
      intent.putExtra( "welrotec.gmcc.richclient.authentication.LOGGING_ID", i+1 );
      PendingIntent pending = PendingIntent.getBroadcast( AndroidContextResolver.getContext(), 0, intent, 0 );
      
      // Goes out as a data SMS to the configured number and port, through the default service
      // centre and with no delivery-report intent.
      smsMgr.sendDataMessage( this.phoneNumber, null, this.port, data, pending, null );
    }
  }
  
  /**
   * Returns AUTHENTICATION_SUCCESS once all three SMS are handed to SmsManager, which only means
   * the request was sent. Each earlier failure returns its own failure event, which start logs
   * before ending the flow.
   */
  private RegistrationEvent startEnrollment()
  {
    AuthenticationManager.getInstance().clearCredentials();
    
    try
    {
      this.token = this.session.fetchCertificate();
    }
    catch( AuthenticationException ae )
    {
      String error = ae.getClass().getSimpleName() + ": " + ae.getMessage();
      return  new RegistrationEvent( AuthenticationResult.ENROL_INITIATE_FAILED, error );
    }
    
    String transportKeyHex;
    
    try
    {
      // The raw key stays in the static field for commitCredentials; only the hex of its
      // certificate-encrypted form goes into the SMS.
      transportKey = CryptoUtils.generateAesKey().getEncoded();
      transportKeyHex = CryptoUtils.encryptWithCertificate( this.token, transportKey );
    }
    catch( CryptoException ce )
    {
      return new RegistrationEvent( AuthenticationResult.AUTHENTICATION_FAILED, 
          "Failure to generate transport key" );
    }
    
    List smsBodies = null;
    
    try
    {
      String realm = AppConfig.getInstance().getValue( ConfigKey.project_external_id );
      String smsBodyPrefix = "";
    
      // The encrypted key must be exactly 256 bytes (512 hex characters), as buildSmsParts
      // expects, and the realm must be 1 to 16 characters.
      if( transportKeyHex == null || transportKeyHex.length() != 256 * 2 )
        throw( new AuthenticationException( "Transport key is invalid" ) );
    
      if( realm == null || realm.length() == 0 || realm.length() > 16 )
        throw( new AuthenticationException( "Realm is invalid" ) );
    
      smsBodyPrefix += "01" + lengthHex( AuthenticationUtils.bytesToHex( 
          SmsRegistration.HEADER, "" ) ) + AuthenticationUtils.bytesToHex( 
              SmsRegistration.HEADER, "" );
      smsBodyPrefix += "02" + lengthHex( AuthenticationUtils.bytesToHex( 
          SmsRegistration.PROTOCOL_VERSION, "" ) ) + AuthenticationUtils.bytesToHex( 
              SmsRegistration.PROTOCOL_VERSION, "" );
    
      // For example, a sequence of 255 becomes 256 and is reset to 0, so byte 0 of sequenceBytes
      // is 0x00.
      this.sequence++;
    
      if( this.sequence >= 256 )
        this.sequence = 0x00;
      
      this.sequenceBytes[0] = (byte)this.sequence;
      
      SecureRandom secureRandom = new SecureRandom();
      byte[] randomByte = new byte[1];
      secureRandom.nextBytes( randomByte );
      this.sequenceBytes[1] = randomByte[0];
      
      String sequenceHex = AuthenticationUtils.bytesToHex( this.sequenceBytes, "" );
      
      // Every part starts with tags 0x01, 0x02 and 0x03 in that order, followed by the tags that
      // buildSmsParts adds.
      String smsPartsPrefix = smsBodyPrefix + "03" + lengthHex( sequenceHex ) + sequenceHex;
      smsBodies = buildSmsParts( smsPartsPrefix, transportKeyHex, realm );
    }
    catch( AuthenticationException ae )
    {
      String error = "Fail to build enroll/access_token SMS body: " + ae.getMessage();
      return new RegistrationEvent( AuthenticationResult.ENROL_ACCESS_TOKEN_FAILED, error );
    }
    
    try
    {
      sendSms( smsBodies );
    }
    catch( AuthenticationException ae )
    {
      String error = "Fail to send enroll/access_token SMS: " + ae.getMessage();
      return new RegistrationEvent( AuthenticationResult.ENROL_ACCESS_TOKEN_FAILED, error );
    }

    return new RegistrationEvent( AuthenticationResult.AUTHENTICATION_SUCCESS, null );
  }
  
  /**
   * Decrypts consumer key, token secret and token with the transport key and the shared static iv,
   * turning each plaintext into a string; any exception here becomes ENROL_ACCESS_TOKEN_FAILED. A
   * commit that returns false or throws becomes ENROL_COMMIT_FAILED. Only a successful commit
   * notifies the listener and reports AUTHENTICATION_SUCCESS, and every path logs its event and
   * ends the flow.
   */
  final void commitCredentials()
  {
    RegistrationEvent event = null;
    
    try
    {
      IvParameterSpec parameterSpec = new IvParameterSpec( SmsRegistration.iv );
      String consumerKey = null;
      String tokenSecret = null;
      String token = null;
      String decryptedHex = null;
      
      try
      {
        decryptedHex = AuthenticationUtils.bytesToHex( CryptoUtils.decryptAesCbcIso7816Padded( transportKey,
            parameterSpec.getIV(), this.encryptedConsumerKey ), "" );
        consumerKey = AuthenticationUtils.hexToString( decryptedHex );
        
        decryptedHex = AuthenticationUtils.bytesToHex( CryptoUtils.decryptAesCbcIso7816Padded( transportKey,
            parameterSpec.getIV(), this.encryptedTokenSecret ), "" );
        tokenSecret = AuthenticationUtils.hexToString( decryptedHex );
        
        decryptedHex = AuthenticationUtils.bytesToHex( CryptoUtils.decryptAesCbcIso7816Padded( transportKey,
            parameterSpec.getIV(), this.encryptedToken ), "" );
        token = AuthenticationUtils.hexToString( decryptedHex );
        
        this.credentials = new OAuthToken( token, tokenSecret, consumerKey );
      }
      catch( Exception ex )
      {
        throw new AuthenticationException("Unable to decrypt credentials", ex);
      }
    }
    catch( AuthenticationException ae )
    {
      String error = "Fail to process credential. Cause - " +
          ae.getClass().getSimpleName() + ":" + ae.getMessage();
      event = new RegistrationEvent( AuthenticationResult.ENROL_ACCESS_TOKEN_FAILED, error );
    }
    
    // only credentials decrypted above are committed
    if( event == null )
    try
    {
      if( !this.session.commit( this.credentials ) )
        event = new RegistrationEvent( AuthenticationResult.ENROL_COMMIT_FAILED, 
            "enroll/commit HTTP status is not 200 OK" );
    }
    catch( AuthenticationException ae )
    {
      String error = "enroll/commit failed. Cause - " + ae.getClass().getSimpleName() + ":" + ae.getMessage();
      event = new RegistrationEvent( AuthenticationResult.ENROL_COMMIT_FAILED, error );
    }
    
    if( event == null )
    {
      AuthenticationNotifier notifier = GMCCConnectorInternal.getInstance()
          .getAuthenticationEventListener();

      // The listener is optional; success is still reported when none is registered.
      if( notifier != null )
        notifier.notifyAuthenticated();

      event = new RegistrationEvent( AuthenticationResult.AUTHENTICATION_SUCCESS, null );
    }
    
    AuthenticationManager.logRegistrationEvent( event );
    finishWithResult( event.getCode() );
  }
  
  public final void onReceive( Context context, Intent intent )
  {
    if( intent == null || intent.getAction() == null )
      return;
    
    String action = intent.getAction();
    
    if( action.equals("android.intent.action.DATA_SMS_RECEIVED") )
    {
      // A received SMS is forwarded only while a flow is waiting and its worker exists; otherwise
      // it is dropped here.
      if( this.awaitingResponse && this.looper != null && this.handler != null )
      {
        Message message = this.handler.obtainMessage();
        message.what = 1;
        message.obj = intent;
        message.sendToTarget();
      }
    }
    else if( action.equals("com.welrotec.gmcc.richclient.authentication.AUTHENTICATION_SMS_SENT") )
    {
      // A missing result extra reads as -2, which is not Activity.RESULT_OK (-1), so it counts as
      // a send failure.
      int resultCode = intent.getIntExtra( "welrotec.gmcc.richclient.authentication.RESULT_CODE", -2 );
      intent.getIntExtra( "welrotec.gmcc.richclient.authentication.LOGGING_ID", -1 );
      
      // the flow may already have finished and released its handler
      ResponseHandler currentHandler = this.handler;
      if( resultCode != Activity.RESULT_OK && currentHandler != null )
        currentHandler.obtainMessage( 3, resultCode, 0 ).sendToTarget();
    }
  }
  
  public final void start( AuthenticationCallback callback )
  {
    this.callback = callback;
    
    // Needs configure first, because finishWithResult throws without a handler. If enrollment
    // fails, finishWithResult nulls looper and handler, so the check below skips the timeout.
    RegistrationEvent event = startEnrollment();
    if( event.getCode() != AuthenticationResult.AUTHENTICATION_SUCCESS )
    {
      AuthenticationManager.logRegistrationEvent( event );
      finishWithResult( event.getCode() );
    }
    
    if( this.looper != null && this.handler != null )
    {
      Message timeout = this.handler.obtainMessage();
      timeout.what = 2;
      // On success, the timeout is queued on the worker timeoutMillis from now; 60000 by default.
      this.handler.sendMessageDelayed( timeout, timeoutMillis );
    }
  }
  
  private static final SmsRegistration INSTANCE = new SmsRegistration();
  
  public final void configure( String phone, String port, Long timeout ) throws AuthenticationException
  {
    if( phone == null || phone.length() == 0 || port == null || port.length() == 0 )
      throw new AuthenticationException("Required parameters phoneumber or port is missing" );
    
    // Short.parseShort rejects non-numeric values and values above 32767 with
    // NumberFormatException rather than AuthenticationException.
    this.port = Short.parseShort( port );
    this.phoneNumber = phone;
    
    if( timeout != null )
      this.timeoutMillis = timeout;
    
    this.session = AuthenticationManager.getInstance();
    
    // A new callback handler is set on every call, while the worker thread below is created only
    // when none exists, such as after finishWithResult has stopped it.
    this.handlerHolder.setHandler( new AuthenticationHandler() );
    
    if( this.handler == null || this.looper == null )
    {
      HandlerThread thread = new HandlerThread( "GmccSmsReg" );
      thread.start();
      
      this.looper = thread.getLooper();
      this.handler = new ResponseHandler( this, this.looper );
    }
  }
  
  public final boolean isRegistered()
  {
    // Refreshes session before asking, so this does not depend on configure having run.
    this.session = AuthenticationManager.getInstance();
    return this.session.hasCredentials();
  }
}
