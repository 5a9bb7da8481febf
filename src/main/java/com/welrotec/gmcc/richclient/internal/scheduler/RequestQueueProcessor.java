package com.welrotec.gmcc.richclient.internal.scheduler;

import android.content.Intent;

import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.controller.GMCCReceiverService;
import com.welrotec.gmcc.richclient.internal.storage.QueuedItem;
import com.welrotec.gmcc.richclient.internal.storage.ScheduleState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestQueueProcessor {
    private static final String logTag = RequestQueueProcessor.class.getSimpleName();

    private RequestQueueProcessor() {}

    public static void sendBatches() {
        sendBatches(true);
    }

    /**
     * Runs on the REQUEST_QUEUE alarm: turns the queue into sending entries and starts sending.
     */
    public static void processQueue() {
        sendBatches();
    }

    /**
     * Groups consecutive queued items that share a channel into one array text per run and stores
     * each run as a sending entry. Only adjacent items merge: channels 1,1,2,1 with data a,b,c,d
     * give "[a,b]", "[c]" and "[d]".
     */
    public static void sendBatches(boolean doSendBatches) {
        List items = PushHelper.getQueuedItems();
        if ( items != null && !items.isEmpty() ) {
            String batch = "";
            int channel = -1;
            long[] queueids = new long[items.size()];
            QueuedItem item;
            int channelid = -1;
            List storedItems = new ArrayList();
            for(int i=0; i<items.size(); ++i) {
                item = (QueuedItem)items.get(i);
                channelid = item.getChannel();
                queueids[i] = item.getId();
                if(channel != channelid){
                    // Nothing is pending on the first item, or after a run of empty data, so no
                    // empty "[]" entry is stored.
                    if(batch.length() > 0){
                        batch = "["+ batch +"]";
                        storedItems.add(new ScheduleState(0L, channel, batch, true, 0));
                    }
                    channel = channelid;
                    batch = item.getData();
                }
                else {
                    if(batch.length()>0)
                        batch += ",";

                    batch += item.getData();
                }

                // The last item flushes whatever run is still open.
                if((items.size()-1) == i && batch.length()>0){
                    // last send
                    batch = "["+ batch +"]";
                    storedItems.add(new ScheduleState(0L, channel, batch, true, 0));
                }
            }

            Iterator iter = storedItems.iterator();
            while(iter.hasNext()){
                PushHelper.storeBatchEntry((ScheduleState)iter.next());
            }

            // Queued rows are removed only after every batch entry has been written. When
            // doSendBatches is false no send starts, and the entries wait for a later
            // BATCH_SENDING.
            PushHelper.removeQueuedRequests(queueids);
            if(doSendBatches){
                Intent batchSender = new Intent(AndroidContextResolver.getContext(), GMCCReceiverService.class);
                batchSender.setAction("com.welrotec.gmcc.richclient.BATCH_SENDING");
                AndroidContextResolver.getContext().startService(batchSender);
            }
        }
    }
}
