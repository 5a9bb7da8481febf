package com.welrotec.gmcc.richclient.connector.action;

/**
 * This class has no fields, so any JSON object read here becomes an empty instance. Only whether
 * the key was present is kept.
 */
class KeepAliveParameters
{
}
