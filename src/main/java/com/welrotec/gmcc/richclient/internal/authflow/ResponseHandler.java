/*
 * Handles the reply side of the SMS registration on the worker looper that SmsRegistration
 * creates. Message 1 carries a received data-SMS intent, 2 is the delayed timeout posted by start,
 * and 3 reports a failed send with the SmsManager result code in arg1. A received SMS is parsed
 * into TLVs and checked against the registration's header, version and current sequenceBytes. It
 * is then handled as a failure reply, as the part holding the token secret, or as the part holding
 * token and consumer key. All state lives in the shared SmsRegistration fields, and the two
 * success parts may arrive in either order. Failure replies, timeouts and send errors end the flow
 * through finishWithResult, while an SMS that cannot be parsed or checked is dropped.
 */
package com.welrotec.gmcc.richclient.internal.authflow;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;

import com.welrotec.gmcc.richclient.authentication.AuthenticationException;
import com.welrotec.gmcc.richclient.authentication.AuthenticationResult;

import java.util.Arrays;

final class ResponseHandler extends Handler
{
  private SmsRegistration registration;

  public ResponseHandler( SmsRegistration registration, Looper looper )
  {
    // Binding to the given looper makes handleMessage run on that looper's thread; SmsRegistration
    // passes the looper of its HandlerThread.
    super( looper );
    this.registration = registration;
  }
    
  @Override
  public final void handleMessage( Message message )
  {
    switch( message.what )
    {
      case 1:
      {
        try
        {
          // Throws AuthenticationException for a missing intent, unreadable PDUs, malformed TLV
          // data or absent tags 0x01 to 0x03; the outer catch swallows it, so such an SMS is
          // ignored.
          TlvMessage tlv = registration.parseSmsIntent( (Intent) message.obj );
          
          try
          {
            if( tlv.getHeader() == null || tlv.getVersion() == null 
                || tlv.getSequence() == null )
              throw( new AuthenticationException( "Missing required control TLV." ) );
            
            // Both values must match the registration's constants byte for byte, or the SMS is
            // dropped through the catch below.
            if( !Arrays.equals( tlv.getHeader(), registration.HEADER ) )
              throw( new AuthenticationException( "Incorrect header value." ) );
            
            if( !Arrays.equals( tlv.getVersion(), registration.PROTOCOL_VERSION ) )
              throw( new AuthenticationException( "Incorrect protocol version." ) );
            
            // credentials are committed only once both response parts have arrived
            if( !Arrays.equals( tlv.getSequence(), registration.sequenceBytes ) )
            {
              //do nothing
            }
            else
            {
              if( tlv.getStatus() == null ) // part carrying tag 0x16
              {
                // Without tag 0x16 this part is dropped before anything is stored, so halfComplete
                // keeps its value.
                if( tlv.getEncryptedTokenSecret() == null )
                  throw( new AuthenticationException( "Required content tag is missing" ) );

                registration.encryptedTokenSecret = tlv.getEncryptedTokenSecret();

                // The first success part only sets halfComplete, and the second one sees it set
                // and commits. Clearing awaitingResponse first makes a later timeout or send
                // report a no-op.
                if( registration.halfComplete )
                {
                  registration.halfComplete = false;
                  registration.awaitingResponse = false;

                  registration.commitCredentials();
                }
                else
                  registration.halfComplete = true;
              }
              else if( !Arrays.equals( tlv.getStatus(), registration.SUCCESS_CODE ) )
              {
                // Any tag 0x04 other than SUCCESS_CODE is a rejection; handleResponse logs its hex
                // code and finishes with ENROL_ACCESS_TOKEN_FAILED.
                registration.halfComplete = false;
                registration.awaitingResponse = false;

                registration.handleResponse( tlv );
              }
              else // part carrying status and tags 0x14, 0x15
              {
                String httpCode = tlv.getHttpStatus();

                if( httpCode == null )
                  throw( new AuthenticationException( "Missing required GMCC response code." ) );

                // Integer division by 100 gives the status class: "201" gives 2 and goes on to
                // store credentials, while "404" gives 4 and fails the flow.
                if( ( Integer.parseInt( httpCode ) / 100 ) != 2 )
                {
                  registration.halfComplete = false;
                  registration.awaitingResponse = false;

                  registration.handleResponse( tlv );
                }
                else
                {
                  // Both tags are required in this part; if either is missing, the SMS is dropped
                  // and neither field is written.
                  if( tlv.getEncryptedToken() == null || tlv.getEncryptedConsumerKey() == null )
                    throw( new AuthenticationException( "Required content tag is missing." ) );  

                  if( tlv.getEncryptedToken() != null )
                    registration.encryptedToken = tlv.getEncryptedToken();

                  if( tlv.getEncryptedConsumerKey() != null )
                    registration.encryptedConsumerKey = tlv.getEncryptedConsumerKey();

                  if( registration.halfComplete )
                  {
                    registration.halfComplete = false;
                    registration.awaitingResponse = false;

                    registration.commitCredentials();
                  }
                  else
                    registration.halfComplete = true;
                }
              }
            }
          }
          catch( AuthenticationException authExc )
          {
            // ignored
          }
        }
        catch( Exception e )
        {
          // ignored
        }
        // Every exception ends up in the two catches above, so an invalid reply never finishes the
        // flow itself; a flow that gets no valid reply is ended by the timeout.
        break;
      }
      case 2:
      {
        // A flow that has already finished has awaitingResponse false, so a late timeout does
        // nothing.
        if( registration.awaitingResponse )
        {
          String error = "SMS registration: MT waiting timeout after " +
              registration.timeoutMillis + "milliseconds";
          
          RegistrationEvent result = new RegistrationEvent( AuthenticationResult.ENROL_ACCESS_TOKEN_FAILED, error );
          AuthenticationManager.logRegistrationEvent( result );
          registration.finishWithResult( AuthenticationResult.ENROL_ACCESS_TOKEN_FAILED );
        }
        break;
      }
      case 3:
      {
        // onReceive posts this message only for results other than Activity.RESULT_OK, and it has
        // effect only while a flow is still waiting.
        if( registration.awaitingResponse )
        {
          String sendMsg = "";
          
          switch ( message.arg1 )
          {
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            {
              sendMsg = "Generic failure";
              break;
            }
            case SmsManager.RESULT_ERROR_RADIO_OFF:
            {
              sendMsg = "Radio off";
              break;
            }
            case SmsManager.RESULT_ERROR_NULL_PDU:
            {
              sendMsg = "Null PDU";
              break;
            }
            case SmsManager.RESULT_ERROR_NO_SERVICE:
            {
              sendMsg = "No service";
              break;
            }
            // Codes not listed, including the -2 that onReceive uses when the result extra is
            // missing, are reported as "Unknown error".
            default:
            {
              sendMsg = "Unknown error";
            }
          }
          
          String error = "SMS registration: SMS Sending failed. Error cause: "
              + "\"" + sendMsg + "\"";
          RegistrationEvent result = new RegistrationEvent( AuthenticationResult.ENROL_ACCESS_TOKEN_FAILED, error );
          AuthenticationManager.logRegistrationEvent( result );
          registration.finishWithResult( AuthenticationResult.ENROL_ACCESS_TOKEN_FAILED );
        }
      }
    }
  }
}
