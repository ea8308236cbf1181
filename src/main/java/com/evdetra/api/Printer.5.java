package com.evdetra.api;
import android.os.SystemClock;
import android.util.Log;
import java.io.InputStream;

public class Printer {

    /**
     * Copied from Setup.help once, when the class is initialised; it only switches the Log.d
     * output below on or off.
     */
    static volatile boolean help = Setup.help;
    /**
     * Set to 0 when finalPacketFnNew finishes and to -1 when its final copy fails. An exception
     * thrown earlier in that method leaves it unchanged.
     */
    int errorCode = 0x00;
    private InputStream input;
    private int imageWidth, imageHeight;


    /**
     * Worker thread that reads and discards data sent by the printer
     */
    class InputDrainer extends Thread {

        /**
         * Private, so only Printer creates the drainer. As an inner class it reads and locks the
         * enclosing Printer's input.
         */
        private InputDrainer() {}

        @Override
        public void run() {
            try {
                while (true) {
                    int n;
                    // Every access to input holds its monitor, so other code that locks input
                    // never interleaves with these reads. A null input throws here and ends the
                    // thread through the catch.
                    synchronized (input) {
                        n = input.available();
                    }

                    SystemClock.sleep(50);
                    // Idle polling: with nothing waiting, each check costs about 50 ms and reads
                    // nothing.
                    if (n == 0 && !stopped)
                        continue;

                    SystemClock.sleep(25);
                    // stopped is checked again after the extra 25 ms, so a stop that arrives
                    // during the sleeps ends the loop before anything is read.
                    if (stopped)
                        break;

                    if (n > 0 && !stopped) {

                        byte[] t = new byte[n];
                        synchronized (input) {
                            // read may return fewer than n bytes; the rest shows up in available()
                            // on a later pass.
                            input.read(t);
                        }
                    }
                    SystemClock.sleep(50);
                }
            } catch (Exception e) {
                // Any failure, including an IOException from the stream, marks the drainer as
                // stopped.
                stopped = true;
                e.printStackTrace();
            }
            // The drainer is built with no Runnable target, so Thread.run returns at once.
            super.run();
        }
    }

    /**
     * Encodes imgRbuf as compressed raster rows and groups them into packets. imgRbuf holds
     * imageHeight rows of imageWidth / 8 byte values in 0..255, and the bottom row is encoded
     * first. Each packet is a 4-byte header ending in the data length, then the data, then 0x04
     * and a checksum. Returns null with errorCode -1 if the final copy fails.
     */
    private byte[][] finalPacketFnNew(int imgRbuf[]) {

        if (help)
            Log.d("Prowess SDK 1.1.2 Printer", "finalPacketFnNew...");

        int i, k, l, mode;
        int rcount, chk;
        int sameAsPrev;
        int zeroes, ones;
        // raster page header, the last byte holds the length of the data
        int[] rasterpage = new int[4];
        rasterpage[0] = 0x8A;
        rasterpage[1] = 0xC6;
        rasterpage[2] = 0x94;
        int[] trailers = new int[2];
        byte newrasterpage[];
        byte totalbytes[];
        byte newtrailers[];
        // Holds at most 2000 packets; a taller or less compressible image runs past the end and
        // throws.
        byte rowdata[][] = new byte[2000][];
        // A row may have at most 48 bytes, so imageWidth / 8 must not exceed 48. Pixels beyond a
        // multiple of 8 are dropped.
        int rawData[] = new int[48], finalData[] = new int[48];
        int tempRow[] = new int[290], prevRow[] = new int[290];
        int passdata[] = new int[290];

        int srcindx1;
        int prevcount = 0;
        int chkcnt = 0;
        rcount = 0;
        int fcnt = 1;
        int scnt;
        // rows are encoded starting from the last one
        for (i = imageHeight - 1; i >= 0; i--)
        {
            for (k = 0; k < (imageWidth / 8); k++)
                rawData[k] = imgRbuf[i * (imageWidth / 8) + k];

            // index 0 of the encoded row holds its repeat count
            srcindx1 = 1;
            // mode is 0 before any byte, 1 inside a 0x00 run, 2 inside a 0xFF run and 3 inside
            // other bytes. scnt counts literal bytes waiting in finalData; zeroes and ones count
            // the current run.
            mode = 0;
            scnt = zeroes = ones = 0;
            // A run of three or more 0x00 becomes 0x5E and a count, and a run of three or more
            // 0xFF becomes 0x40 and a count. Other bytes, plus runs of one or two, are gathered
            // into a 0x24 block holding a count and then the bytes. Example: 00 00 00 00 12 FF
            // encodes as 5E 04 24 02 12 FF.
            for (k = 0; k < (imageWidth / 8); k++) {
                if (rawData[k] == 0) {
                    if (mode != 0) {
                        if (mode == 1) {
                            // A third 0x00 after pending literals flushes those literals, so the
                            // run can later be written as its own 0x5E token.
                            if (scnt != 0 && zeroes == 2) {
                                zeroes++;
                                tempRow[srcindx1++] = 0x24;
                                tempRow[srcindx1++] = scnt;
                                for (l = 0; l < scnt; l++)
                                    tempRow[srcindx1++] = finalData[l];
                                scnt = 0;
                                ones = 0;
                            } else
                                zeroes++;
                        } else if (mode == 2) {
                            // When a 0xFF run ends with nothing pending, one or two 0xFF become
                            // literals (scnt = ones), and three or more become a 0x40 run.
                            if (scnt == 0) {
                                if (ones < 3) {
                                    finalData[0] = 0xFF;
                                    finalData[1] = 0xFF;
                                    scnt = ones;
                                } else {
                                    tempRow[srcindx1++] = 0x40;
                                    tempRow[srcindx1++] = ones;
                                }
                            } else {
                                if (ones > 3) {
                                    tempRow[srcindx1++] = 0x24;
                                    tempRow[srcindx1++] = scnt;
                                    for (l = 0; l < scnt; l++)
                                        tempRow[srcindx1++] = finalData[l];
                                    tempRow[srcindx1++] = 0x40;
                                    tempRow[srcindx1++] = ones;
                                    scnt = 0;
                                } else {
                                    for (l = 0; l < ones; l++)
                                        finalData[scnt + l] = 0xFF;
                                    scnt += ones;
                                }
                            }
                            ones = 0;
                            zeroes = 1;
                        } else
                            zeroes = 1;
                    } else {
                        zeroes = 1;
                        scnt = 0;
                        ones = 0;
                    }
                    mode = 1;
                } else if (rawData[k] == 0xFF) {
                    if (mode != 0) {
                        if (mode == 2) {
                            if (scnt != 0 && ones == 2) {
                                ones++;
                                tempRow[srcindx1++] = 0x24;
                                tempRow[srcindx1++] = scnt;
                                for (l = 0; l < scnt; l++)
                                    tempRow[srcindx1++] = finalData[l];
                                scnt = 0;
                                zeroes = 0;
                            } else
                                ones++;
                        } else if (mode == 1) {
                            // Same as for 0xFF: one or two zeroes become literals, three or more
                            // become a 0x5E run.
                            if (scnt == 0) {
                                if (zeroes < 3) {
                                    finalData[0] = 0x00;
                                    finalData[1] = 0x00;
                                    scnt = zeroes;
                                } else {
                                    tempRow[srcindx1++] = 0x5E;
                                    tempRow[srcindx1++] = zeroes;
                                }
                            } else {
                                if (zeroes > 3) {
                                    tempRow[srcindx1++] = 0x24;
                                    tempRow[srcindx1++] = scnt;
                                    for (l = 0; l < scnt; l++)
                                        tempRow[srcindx1++] = finalData[l];
                                    tempRow[srcindx1++] = 0x5E;
                                    tempRow[srcindx1++] = zeroes;
                                    scnt = 0;
                                } else {
                                    for (l = 0; l < zeroes; l++)
                                        finalData[scnt + l] = 0x00;
                                    scnt += zeroes;
                                }
                            }
                            zeroes = 0;
                            ones = 1;
                        } else
                            ones = 1;
                    } else {
                        scnt = 0;
                        zeroes = 0;
                        ones = 1;
                    }
                    mode = 2;
                } else {
                    if (mode != 0) {
                        if (mode == 1) {
                            // Entering literals from a zero run: a run shorter than three is
                            // copied into the literal buffer ahead of this byte.
                            if (scnt == 0) {
                                if (zeroes < 3) {
                                    finalData[scnt++] = 0x00;
                                    if (zeroes == 2)
                                        finalData[scnt++] = 0x00;
                                } else {
                                    tempRow[srcindx1++] = 0x5E;
                                    tempRow[srcindx1++] = zeroes;
                                }
                                finalData[scnt++] = rawData[k];
                            } else {
                                if (zeroes > 3) {
                                    tempRow[srcindx1++] = 0x24;
                                    tempRow[srcindx1++] = scnt;
                                    for (l = 0; l < scnt; l++)
                                        tempRow[srcindx1++] = finalData[l];
                                    tempRow[srcindx1++] = 0x5E;
                                    tempRow[srcindx1++] = zeroes;
                                    scnt = 0;
                                    finalData[scnt++] = rawData[k];
                                } else {
                                    finalData[scnt++] = 0x00;
                                    if (zeroes == 2)
                                        finalData[scnt++] = 0x00;
                                    finalData[scnt++] = rawData[k];
                                }
                            }
                        } else if (mode == 2) {
                            if (scnt == 0) {
                                if (ones < 3) {
                                    finalData[scnt++] = 0xFF;
                                    if (ones == 2)
                                        finalData[scnt++] = 0xFF;
                                } else {
                                    tempRow[srcindx1++] = 0x40;
                                    tempRow[srcindx1++] = ones;
                                }
                                finalData[scnt++] = rawData[k];
                            } else {
                                if (ones > 3) {
                                    tempRow[srcindx1++] = 0x24;
                                    tempRow[srcindx1++] = scnt;
                                    for (l = 0; l < scnt; l++)
                                        tempRow[srcindx1++] = finalData[l];
                                    tempRow[srcindx1++] = 0x40;
                                    tempRow[srcindx1++] = ones;
                                    scnt = 0;
                                    finalData[scnt++] = rawData[k];
                                } else {
                                    finalData[scnt++] = 0xFF;
                                    if (ones == 2)
                                        finalData[scnt++] = 0xFF;
                                    finalData[scnt++] = rawData[k];
                                }
                            }
                        } else if (mode == 3) {
                            finalData[scnt++] = rawData[k];
                        }
                    } else {
                        finalData[0] = rawData[k];
                        scnt = 1;
                    }
                    zeroes = ones = 0;
                    mode = 3;
                }
            }

            // End of row: a trailing run of one or two is folded into the literal block, and its
            // count covers both. For example, 2 literals and 2 zeroes give 24 04 followed by the
            // two literals and then 00 00.
            if (mode == 1) {
                if (scnt != 0) {
                    if (zeroes > 2) {
                        tempRow[srcindx1++] = 0x24;
                        tempRow[srcindx1++] = scnt;
                        for (l = 0; l < scnt; l++)
                            tempRow[srcindx1++] = finalData[l];
                        tempRow[srcindx1++] = 0x5E;
                        tempRow[srcindx1++] = zeroes;
                    } else {
                        tempRow[srcindx1++] = 0x24;
                        tempRow[srcindx1++] = zeroes + scnt;
                        for (l = 0; l < scnt; l++)
                            tempRow[srcindx1++] = finalData[l];
                        tempRow[srcindx1++] = 0x00;
                        if (zeroes == 2)
                            tempRow[srcindx1++] = 0x00;
                    }
                } else {
                    if (zeroes > 2) {
                        tempRow[srcindx1++] = 0x5E;
                        tempRow[srcindx1++] = zeroes;
                    } else {
                        tempRow[srcindx1++] = 0x24;
                        tempRow[srcindx1++] = zeroes;
                        tempRow[srcindx1++] = 0x00;
                        if (zeroes == 2)
                            tempRow[srcindx1++] = 0x00;
                    }
                }
            } else if (mode == 2) {
                if (scnt != 0) {
                    if (ones > 2) {
                        tempRow[srcindx1++] = 0x24;
                        tempRow[srcindx1++] = scnt;
                        for (l = 0; l < scnt; l++)
                            tempRow[srcindx1++] = finalData[l];
                        tempRow[srcindx1++] = 0x40;
                        tempRow[srcindx1++] = ones;
                    } else {
                        tempRow[srcindx1++] = 0x24;
                        tempRow[srcindx1++] = ones + scnt;
                        for (l = 0; l < scnt; l++)
                            tempRow[srcindx1++] = finalData[l];
                        tempRow[srcindx1++] = 0xFF;
                        if (ones == 2)
                            tempRow[srcindx1++] = 0xFF;
                    }
                } else {
                    if (ones > 2) {
                        tempRow[srcindx1++] = 0x40;
                        tempRow[srcindx1++] = ones;
                    } else {
                        tempRow[srcindx1++] = 0x24;
                        tempRow[srcindx1++] = ones;
                        tempRow[srcindx1++] = 0xFF;
                        if (ones == 2)
                            tempRow[srcindx1++] = 0xFF;
                    }
                }
            } else {
                tempRow[srcindx1++] = 0x24;
                tempRow[srcindx1++] = scnt;
                for (l = 0; l < scnt; l++)
                    tempRow[srcindx1++] = finalData[l];
            }
            // 0x25 ends each encoded row. srcindx1 is now the row length including slot 0.
            tempRow[srcindx1++] = 0x25;

            sameAsPrev = 0;
            // Rows match only if their lengths agree and every byte after slot 0 agrees, because
            // slot 0 is the repeat count. The first row never matches, since prevcount starts at
            // 0.
            if (prevcount == srcindx1) {
                sameAsPrev = 1;
                for (l = 1; l < srcindx1; l++) {
                    if (prevRow[l] != tempRow[l]) {
                        sameAsPrev = 0;
                        break;
                    }
                }
            }
            newrasterpage = null;
            totalbytes = null;
            newtrailers = null;
            if (sameAsPrev == 0) {
                if (prevcount != 0) {
                    // Closes the packet before this row would take its data past 240 bytes.
                    if ((prevcount + chkcnt) > 240)
                    {
                        rasterpage[3] = chkcnt;
                        try {
                            newrasterpage = new byte[4];
                            for (l = 0; l < 4; l++)
                                newrasterpage[l] = (byte) rasterpage[l];
                            // Example for 200 data bytes: the header is 8A C6 94 C8 and chk =
                            // checksum ^ 0x0D ^ 200 ^ 4.
                            chk = checksum(passdata, chkcnt) ^ 0x0D ^ chkcnt ^ 4;
                            totalbytes = new byte[chkcnt];
                            for (l = 0; l < chkcnt; l++)
                                totalbytes[l] = (byte) passdata[l];
                            trailers[0] = 0x04;
                            trailers[1] = chk;
                            newtrailers = new byte[2];
                            for (l = 0; l < 2; l++)
                                newtrailers[l] = (byte) trailers[l];
                        } catch (Exception e) {
                            // the packet keeps the parts built so far
                        }

                        chkcnt = 0;
                    }

                    // A row is written out only when a different row arrives, because its repeat
                    // count in slot 0 may still grow.
                    System.arraycopy(prevRow, 0, passdata, chkcnt, prevcount);
                    chkcnt += prevcount;

                }

                for (l = 0; l < srcindx1; l++)
                    prevRow[l] = tempRow[l];
                // A new row starts with a repeat count of 1.
                prevRow[0] = 1;
            } else {
                // an identical row only raises the repeat count of the previous one
                if (prevRow[0] >= 60) {
                    if ((srcindx1 + chkcnt) > 240)
                    {
                        rasterpage[3] = chkcnt;
                        try {
                            newrasterpage = new byte[4];
                            for (l = 0; l < 4; l++)
                                newrasterpage[l] = (byte) rasterpage[l];
                            chk = checksum(passdata, chkcnt) ^ 0x0D ^ chkcnt ^ 4;
                            totalbytes = new byte[chkcnt];
                            for (l = 0; l < chkcnt; l++)
                                totalbytes[l] = (byte) passdata[l];
                            trailers[0] = 0x04;
                            trailers[1] = chk;
                            newtrailers = new byte[2];
                            for (l = 0; l < 2; l++)
                                newtrailers[l] = (byte) trailers[l];
                        } catch (Exception e) {
                            // the packet keeps the parts built so far
                        }

                        chkcnt = 0;
                    }

                    // srcindx1 equals prevcount here because the rows matched.
                    System.arraycopy(prevRow, 0, passdata, chkcnt, srcindx1);
                    chkcnt += srcindx1;

                    prevRow[0] = 0;
                }
                prevRow[0]++;
            }
            prevcount = srcindx1;

            byte packet[];
            int plen, ti;

            plen = ti = 0;
            if (newrasterpage != null)
                if (newrasterpage.length > 0)
                    plen = newrasterpage.length;

            if (totalbytes != null)
                if (totalbytes.length > 0)
                    plen = totalbytes.length + plen;

            if (newtrailers != null)
                if (newtrailers.length > 0)
                    plen = newtrailers.length + plen;

            packet = new byte[plen];
            if (newrasterpage != null) {
                if (newrasterpage.length > 0) {
                    System.arraycopy(newrasterpage, 0, packet, 0, newrasterpage.length);
                    ti = ti + newrasterpage.length;
                }
            }


            if (totalbytes != null) {
                if (totalbytes.length > 0) {
                    System.arraycopy(totalbytes, 0, packet, ti, totalbytes.length);
                    ti = ti + totalbytes.length;
                }
            }

            if (newtrailers != null) {
                if (newtrailers.length > 0) {
                    System.arraycopy(newtrailers, 0, packet, ti, newtrailers.length);
                    ti = ti + newtrailers.length;
                }
            }

            // packet is empty unless a flush happened for this row, so most rows add nothing to
            // rowdata.
            if (packet.length > 0) {
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "==================================================");
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Packet :" + fcnt++ + " Length : " + packet.length);
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Packet Data :\n" + HexString.bufferToHex(packet, 0, packet.length));
                // Only packet.length - 1 bytes are kept, which leaves out the last byte, the
                // checksum. A 200-byte data block gives a 206-byte packet, stored as 205 bytes.
                rowdata[rcount] = new byte[packet.length - 1];
                System.arraycopy(packet, 0, rowdata[rcount], 0, (packet.length - 1));
                rcount++;
            }
        }

        // The pending last row and the remaining data go into one final packet without the
        // 240-byte check.
        System.arraycopy(prevRow, 0, passdata, chkcnt, prevcount);
        chkcnt += prevcount;

        rasterpage[3] = chkcnt;
        newrasterpage = null;
        totalbytes = null;
        newtrailers = null;
        try {
            newrasterpage = new byte[4];
            for (l = 0; l < 4; l++)
                newrasterpage[l] = (byte) rasterpage[l];
            chk = checksum(passdata, chkcnt) ^ 0x0D ^ chkcnt ^ 4;
            totalbytes = new byte[chkcnt];
            for (l = 0; l < chkcnt; l++)
                totalbytes[l] = (byte) passdata[l];
            trailers[0] = 0x04;
            trailers[1] = chk;
            newtrailers = new byte[2];
            for (l = 0; l < 2; l++)
                newtrailers[l] = (byte) trailers[l];
        } catch (Exception e) {
            // the packet keeps the parts built so far
        }

        byte packet[];
        int plen, ti;

        plen = ti = 0;
        if (newrasterpage != null)
            if (newrasterpage.length > 0)
                plen = newrasterpage.length;

        if (totalbytes != null)
            if (totalbytes.length > 0)
                plen = totalbytes.length + plen;

        if (newtrailers != null)
            if (newtrailers.length > 0)
                plen = newtrailers.length + plen;

        packet = new byte[plen];
        if (newrasterpage != null) {
            if (newrasterpage.length > 0) {
                System.arraycopy(newrasterpage, 0, packet, 0, newrasterpage.length);
                ti = ti + newrasterpage.length;
            }
        }


        if (totalbytes != null) {
            if (totalbytes.length > 0) {
                System.arraycopy(totalbytes, 0, packet, ti, totalbytes.length);
                ti = ti + totalbytes.length;
            }
        }

        if (newtrailers != null) {

            try {
                if (newtrailers.length > 0) {
                    System.arraycopy(newtrailers, 0, packet, ti, newtrailers.length);
                }
            } catch (Exception e) {
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Error in logo packet...");
                e.printStackTrace();
            }
        }

        if (packet.length > 0) {
            // Trimmed by one byte, as in the loop.
            byte[] finalPacket = new byte[packet.length - 1];
            System.arraycopy(packet, 0, finalPacket, 0, finalPacket.length);
            rowdata[rcount] = finalPacket;
            rcount++;
        }

        if (help)
            Log.d("Prowess SDK 1.1.2 Printer", "Total packets : " + rcount);

        byte finalrowdata[][] = null;
        try {
            // Copies into an array sized to the actual packet count.
            finalrowdata = new byte[rcount][];
            if (help)
                Log.d("Prowess SDK 1.1.2 Printer", "\n<><><><><><><><><><><><><><><><><><><><><><><>");
            if (help)
                Log.d("Prowess SDK 1.1.2 Printer", "Total Packets: " + rcount);

            for (i = 0; i < rcount; i++) {
                int currlen = rowdata[i].length;
                finalrowdata[i] = new byte[currlen];
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Row : " + i + " Curr Len : " + currlen);
                System.arraycopy(rowdata[i], 0, finalrowdata[i], 0, currlen);
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Content : " + HexString.bufferToHex(finalrowdata[i]));
            }
            if (help)
                Log.d("Prowess SDK 1.1.2 Printer", "\n************************************************");
        } catch (Exception e) {
            e.printStackTrace();
            // Only a failure in this copy sets -1 and returns null.
            errorCode = -1;
            return null;
        }

        errorCode = 0;
        return finalrowdata;
    }

}
