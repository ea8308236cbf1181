/*
 * Sorts consumer details in place: first by `getMrkey()` in descending order, then by the route
 * sequence number compared as an integer in ascending order.
 */
package com.tcs.djb.mr.util;

import com.tcs.djb.mr.model.ConsumerDetail;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SorterUtil
{

    /**
     * Returns the same list it was given. A null key, or a sequence value that is not an integer,
     * makes the sort throw.
     */
    public static List<ConsumerDetail> sortConsumerDetailListByMrkeyAndRouteSequenceNumber(List<ConsumerDetail> consumerDetailList)
    {
        Collections.sort(consumerDetailList, new Comparator<ConsumerDetail>() {
            @Override
            public int compare(ConsumerDetail s1, ConsumerDetail s2) {
                String key1=s1.getMrkey();
                String key2=s2.getMrkey();
                // The arguments are swapped here, which gives descending key order; for example,
                // "B" sorts before "A".
                int v=key2.compareTo(key1);
                // For equal keys the numeric compare puts "2" before "10", where a string compare
                // would put "10" first.
                if(v!=0)return v;
                else  return Integer.valueOf(Integer.parseInt(s1.getRouteSequenceNumber())).compareTo(Integer.parseInt(s2.getRouteSequenceNumber()));
            }
        });

        return consumerDetailList;
    }

}
