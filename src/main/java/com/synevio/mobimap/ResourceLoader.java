/*
 * Loads map data from bundled binary resources into the static arrays of GameData on a background
 * thread, moving the midlet's progress gauge as it goes. run calls loadTables, which copies seven
 * header values into GameData and then calls the loaders in a fixed order: node coordinates and
 * edge lists, name chunks and street paths, char table 0, layer 0, address and label tables, area
 * and object tables, and polygon tables. The order matters because street path decoding walks edge
 * arrays built just before it, and xorKey must be set before node X values and name chars are
 * unmasked. Every setProgress call checks the running flag, so stop() aborts a load by making the
 * next call throw.
 */
package com.synevio.mobimap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import multime.MultiME;

/**
 * Meant to run on its own thread; the display only switches to data after every table has been
 * filled.
 */
public class ResourceLoader implements Runnable
{
    msrt midlet;
    GameData data;
    /**
     * Seven ints read by index 0 to 6 in loadTables: node count, name count, street count, max
     * name chars, xor key, max node X and max node Y.
     */
    private int[] header;
    /**
     * Set by run and cleared by stop; setProgress throws while it is false.
     */
    boolean running;
    /**
     * Taken from header[4] and XOR'd into every node X value and every name char;
     * staticSuperCleaningRoutine resets it to 0.
     */
    static int xorKey;
    /**
     * Resource paths opened through MultiME; textChunkPath gets the chunk number appended, so
     * chunk 2 is read from that path followed by "2".
     */
    final static String levelGroupsPath = "/d/a";
    final static String levelDeltasPath = "/d/b";
    final static String levelNamesPath = "/d/c";
    final static String levelFlagsPath = "/d/d";
    final static String levelOffsetsPath = "/d/e";
    final static String symbolCodesPath = "/d/f";
    final static String symbolWidthsPath = "/d/g";
    final static String symbolStartsPath = "/d/h";
    final static String extraTablePath = "/d/i";
    final static String wordIndexPath = "/d/j";
    final static String flagsPath = "/d/k";
    final static String altTablePath = "/d/l";
    final static String tableMPath = "/d/m";
    final static String tableNPath = "/d/n";
    final static String tableOPath = "/d/o";
    final static String mainTablePath = "/d/p";
    final static String mainDeltaPath = "/d/q";
    final static String stringsPath = "/d/r";
    final static String pointerPath = "/d/s";
    final static String indexPath = "/d/t";
    final static String textChunkPath = "/d/u";

    /**
     * Only stores the references; header is not read until run calls loadTables.
     */
    public ResourceLoader(msrt midlet, GameData data, int[] header)
    {
        this.midlet = midlet;
        this.data = data;
        this.header = header;
    }

    /**
     * Any exception ends in data.onLoadFailed, including the plain Exception that setProgress
     * throws after stop(), so a cancelled load is reported like a failed one.
     */
    public void run()
    {
        running = true;
        try
        {
            loadTables();
            data.onDataLoaded();
            midlet.display.setCurrent(data);
        }
        catch (OutOfMemoryError oome)
        {
            // Out of memory is the one failure the user sees: an error alert using locale strings
            // 17 and 9, shown for 3000 ms before the main menu returns.
            Alert alert = new Alert(msrt.localeStrings[17], msrt.localeStrings[9], null, AlertType.ERROR);
            alert.setTimeout(3000);
            midlet.display.setCurrent(alert, midlet.mainMenu);
            data.onLoadFailed();
        }
        catch (Exception e)
        {
            data.onLoadFailed();
        }
    }

    void stop()
    {
        running = false;
    }

    /**
     * An IOException from the first three loaders is rethrown as a plain Exception so run treats
     * it as a failure; the later loaders catch their own IOExceptions and return quietly, leaving
     * their tables partly filled.
     */
    private void loadTables() throws Exception
    {
        GameData.nodeCount = header[0];
        GameData.nameCount = header[1];
        GameData.streetCount = header[2];
        GameData.maxNameChars = header[3];
        ResourceLoader.xorKey = header[4];
        GameData.maxNodeX = header[5];
        GameData.maxNodeY = header[6];
        try
        {
            loadSymbolTables();
            // Collects between stages so the large temporary byte buffers of the previous loader
            // can be freed before the next allocates its own.
            System.gc();
            loadTextChunks();
            System.gc();
            // These four-slot arrays must exist before loadSymbolSet and loadLevelData index into
            // them; the loaders shown fill only sections 0 and 1.
            GameData.charTableSizes = new short[4];
            GameData.charTables = new char[4][];
            GameData.layerSizes = new int[4];
            GameData.layerX = new short[4][];
            GameData.layerY = new short[4][];
            GameData.layerKeys = new short[4][];
            GameData.layerData = new short[4][];
            loadSymbolSet();
            loadLevelData();
            System.gc();
            Thread.yield();
            // Allocated here because readSection, reached through loadExtra, stores into section 0
            // of each.
            GameData.objectCounts = new short[4];
            GameData.objectX = new short[4][];
            GameData.objectY = new short[4][];
            GameData.objectTypes = new short[4][];
            GameData.objectNameStarts = new short[4][];
            GameData.objectRefs = new short[4][];
            loadPointers();
            loadExtra();
            loadFlagTables();
            System.gc();
            setProgress(99);
        }
        catch (IOException ioe)
        {
            throw new Exception();
        }
    }

    /**
     * The Exception thrown here is not an IOException, so it passes the IOException handlers of
     * the loaders and reaches the generic handler in run.
     */
    final void setProgress(int progress) throws Exception
    {
        if(!running)
        {
            throw new Exception();
        }
        midlet.progressGauge.setValue(progress);
        Thread.yield();
    }

    /**
     * Builds node coordinates and two compressed edge lists: edgeStarts and edgeTargets hold each
     * node's outgoing edges, reverseEdgeStarts and reverseEdges hold the nodes with edges into it,
     * so loadTextChunks can later walk a street path in either direction.
     */
    void loadSymbolTables() throws Exception
    {
        int tableSize = GameData.nodeCount;
        int typeStride = GameData.streetCount;

        InputStream tableStream = MultiME.getResourceAsStream(midlet.getClass(), mainTablePath, "com.synevio.mobimap.g");
        DataInputStream tableIn = new DataInputStream(tableStream);

        GameData.nodeX = new short[tableSize];
        GameData.nodeY = new short[tableSize];
        GameData.edgeStarts = new short[tableSize + 1];
        GameData.reverseEdgeStarts = new short[tableSize + 1];
        // One slot per 256 units of maxNodeY; with maxNodeY 1000 that is 1000 >> 8 = 3, plus one,
        // so 4 slots.
        GameData.nodeYBuckets = new short[(GameData.maxNodeY >> 8) + 1];

        // This buffer is reused for the Y deltas and then for the two per-node byte tables, which
        // use only its first tableSize bytes.
        int byteCount = tableSize << 1;   // (nValues << 1) = nValues * 2
        byte[] buf = new byte[byteCount];

        // A single short precedes the X values in this resource and must be consumed first.
        GameData.nodeHeader = tableIn.readShort();

        tableIn.read(buf);
        decodeShorts(GameData.nodeX, buf, tableSize);
        tableIn.close();

        InputStream deltaStream = MultiME.getResourceAsStream(midlet.getClass(), mainDeltaPath, "com.synevio.mobimap.g");
        DataInputStream deltaIn = new DataInputStream(deltaStream);

        deltaIn.read(buf);
        decodeShorts(GameData.nodeY, buf, tableSize);

        short sIdx = 0;
        for (short k = 0; k < tableSize; k++)
        {
            GameData.nodeX[k] ^= ResourceLoader.xorKey;

            // Y values are stored as deltas and restored as a running sum: deltas 5, 3, 0 give 5,
            // 8, 8.
            GameData.nodeY[k] += sIdx;
            sIdx = GameData.nodeY[k];

            // first node of each 256-wide band of the sorted coordinate
            int bucket = GameData.nodeY[k] >> 8;
            // The first node whose Y falls in a band is recorded; a node at Y 300 lands in slot
            // 300 >> 8 = 1.
            if (GameData.nodeYBuckets[bucket] == 0)
            {
                GameData.nodeYBuckets[bucket] = k;
            }
        }

        setProgress(10);
        deltaIn.close();

        InputStream wStream = MultiME.getResourceAsStream(midlet.getClass(), symbolWidthsPath, "com.synevio.mobimap.g");
        DataInputStream wIn = new DataInputStream(wStream);

        // Each byte is one node's outgoing edge count, turned into prefix sums: counts 2, 0, 3
        // give starts 0, 2, 2 and a closing total of 5.
        wStream.read(buf, 0, tableSize);
        sIdx = 0;
        for (short k = 0; k < tableSize; k++)
        {
            GameData.edgeStarts[k] = sIdx;
            sIdx = (short)(sIdx + buf[k]);
        }
        GameData.edgeStarts[tableSize] = sIdx;
        wIn.close();

        InputStream cStream = MultiME.getResourceAsStream(midlet.getClass(), symbolStartsPath, "com.synevio.mobimap.g");
        DataInputStream cIn = new DataInputStream(cStream);

        // A copy of the incoming start offsets used as a fill cursor per node, so reverseEdges can
        // be filled in place while reverseEdgeStarts keeps its values.
        short[] tempWidths = new short[tableSize + 1];
        cStream.read(buf, 0, tableSize);
        sIdx = 0;
        for (short k = 0; k < tableSize; k++)
        {
            GameData.reverseEdgeStarts[k] = sIdx;
            tempWidths[k] = sIdx;
            sIdx = (short)(sIdx + buf[k]);
        }
        GameData.reverseEdgeStarts[tableSize] = sIdx;
        cIn.close();

        InputStream sStream = MultiME.getResourceAsStream(midlet.getClass(), symbolCodesPath, "com.synevio.mobimap.g");
        DataInputStream sIn = new DataInputStream(sStream);

        // The edge count heads this resource; reverseEdges is instead sized by the incoming-count
        // total from the previous resource.
        short codeCount = sIn.readShort();
        GameData.edgeTargets = new short[codeCount];
        GameData.reverseEdges = new short[GameData.reverseEdgeStarts[tableSize]];
        GameData.edgeStreets = new short[codeCount];
        byte[] buf2 = new byte[codeCount * 2];
        sIn.read(buf2);
        decodeShorts(GameData.edgeTargets, buf2, codeCount);
        setProgress(15);
        sIn.close();

        int edgeFlags = 0;
        // Each raw target packs a control flag in bit 15, two flag bits in 0x6000 and a backward
        // offset in the low 13 bits; node 10 with value 0x2003 gets target 7, and edgeStreets gets
        // streetCount OR'd with 0x2000, a value loadTextChunks replaces for edges on a street
        // path.
        for (short node = 0; node < tableSize; node++)
        {
            int first = GameData.edgeStarts[node];
            int last = GameData.edgeStarts[node + 1];
            for (int edge = first; edge < last; edge++)
            {
                boolean control = false;
                if (GameData.edgeTargets[edge] < 0)
                {
                    control = true;
                }
                edgeFlags |= GameData.edgeTargets[edge] & 0x6000;
                GameData.edgeStreets[edge] = (short)(typeStride | GameData.edgeTargets[edge] & 0x6000);
                // The target index is taken before the control flag is put back, so the reverse
                // slot is chosen by the plain node number.
                GameData.edgeTargets[edge] = (short)(node - (GameData.edgeTargets[edge] & 0x1fff));
                int target = GameData.edgeTargets[edge];
                GameData.edgeTargets[edge] |= (control ? 0x8000 : 0);
                // Records node 10 as a predecessor of node 7 and advances node 7's cursor, so
                // predecessors fill each node's slots in node order.
                GameData.reverseEdges[(tempWidths[target]++)] = node;
            }
        }
        // True when any edge carried a bit in 0x6000.
        GameData.hasEdgeFlags = edgeFlags > 0;
    }

    /**
     * Loads the name text in chunks of 256 names, one resource per chunk, then the street paths,
     * street flags and name ids, and finally rewrites each street path from compact steps into
     * node indices while tagging the edges it passes.
     */
    void loadTextChunks() throws Exception
    {
        int tableSize = GameData.nodeCount;
        int typeStride = GameData.streetCount;
        int nameTotal = GameData.nameCount;

        setProgress(20);
        // With 600 names lastChunk is 2, chunks 0 and 1 hold 256 names each and chunk 2 holds 600
        // & 0xff = 88; a total of 512 gives a last chunk of 0 names that is still opened.
        int lastChunk = nameTotal >> 8;
        GameData.nameOffsets = new short[lastChunk + 1][];
        GameData.nameChars = new char[lastChunk + 1][];
        byte[] lengthBytes = new byte[256];
        // Sized for the longest chunk and reused; only charCount chars of it are decoded each
        // time.
        byte[] bytes = new byte[GameData.maxNameChars * 2];

        for (int i = 0; i <= lastChunk; i++)
        {
            InputStream tableStream = MultiME.getResourceAsStream(midlet.getClass(), textChunkPath + i, "com.synevio.mobimap.g");
            DataInputStream tableIn = new DataInputStream(tableStream);
            int blockSize = (i < lastChunk ? 256 : (nameTotal & 0xff));
            GameData.nameOffsets[i] = new short[blockSize + 1];
            tableIn.read(lengthBytes, 0, blockSize);
            short sIdx = 0;
            for (int j = 0; j < blockSize; j++)
            {
                // Offsets are prefix sums of the length bytes, so name j of the chunk spans
                // nameOffsets[i][j] up to the next entry.
                GameData.nameOffsets[i][j] = sIdx;
                sIdx = (short)(sIdx + lengthBytes[j]);
            }
            GameData.nameOffsets[i][blockSize] = sIdx;

            short charCount = tableIn.readShort();
            GameData.nameChars[i] = new char[charCount];
            tableIn.read(bytes);
            decodeChars(GameData.nameChars[i], bytes, charCount);

            for (int j = 0; j < charCount; j++)
            {
                GameData.nameChars[i][j] = (char)(GameData.nameChars[i][j] ^ ResourceLoader.xorKey);
            }
            tableIn.close();
        }

        InputStream indexStream = MultiME.getResourceAsStream(midlet.getClass(), wordIndexPath, "com.synevio.mobimap.g");
        DataInputStream indexIn = new DataInputStream(indexStream);
        GameData.streetPathStarts = new short[typeStride + 1];

        short pathLength = indexIn.readShort();
        setProgress(40);

        GameData.streetPaths = new short[pathLength];
        int byteCount = pathLength * 2;// (nValues << 1) = nValues * 2
        byte[] buf = new byte[byteCount];

        indexIn.read(buf); // Read encoded values into buffer.
        decodeShorts(GameData.streetPaths, buf, pathLength);
        indexIn.close();

        // A street starts wherever the entry shifted right by 14 differs from the previous one;
        // starting from 1 means entry 0 opens a street unless its shifted value is also 1.
        int currentType = 1;
        short typeCounter = 0;
        for (short currentSymbol = 0; currentSymbol < pathLength; currentSymbol++)
        {
            if ((GameData.streetPaths[currentSymbol] >> 14) != currentType)
            {
                currentType = GameData.streetPaths[currentSymbol] >> 14;
                GameData.streetPathStarts[typeCounter] = currentSymbol;
                ++typeCounter;
            }
        }

        InputStream flagStream = MultiME.getResourceAsStream(midlet.getClass(), flagsPath, "com.synevio.mobimap.g");
        DataInputStream flagIn = new DataInputStream(flagStream);

        GameData.streetFlags = new byte[typeStride + 1];
        GameData.streetNameIds = new short[typeStride];
        flagIn.read(GameData.streetFlags, 0, typeStride);
        flagIn.close();

        // A street with bit 0x10 clear gets the next name id from 1 upward; one with the bit set
        // reuses the previous id and keeps only its low four flag bits, so flags 0x02, 0x13, 0x05
        // give ids 1, 1, 2 and the middle flag becomes 0x03.
        short nameId = 1;
        for (short street = 0; street < GameData.streetCount; street++)
        {
            if((GameData.streetFlags[street] & 0x10) == 0)
            {
                GameData.streetNameIds[street] = nameId++;
            }
            else
            {
                GameData.streetFlags[street] = (byte)(GameData.streetFlags[street] & 0xf);
                GameData.streetNameIds[street] = (short)(nameId - 1);
            }
        }
        // Written after the loop, so the flags read for street 0 are replaced.
        GameData.streetFlags[0] = (byte)3;

        short[] targets = GameData.edgeTargets;
        short[] reverse = GameData.reverseEdges;
        short[] streets = GameData.edgeStreets;
        short[] starts = GameData.edgeStarts;
        short[] reverseStarts = GameData.reverseEdgeStarts;

        // Turns each street's encoded path into node indices and tags the traversed edges with the street.
        for (short street = 0; street < typeStride; street++)
        {
            short pathStart = GameData.streetPathStarts[street];
            short pathEnd = GameData.streetPathStarts[street + 1];
            // The first entry holds the start node in its low 14 bits; it is not rewritten, so it
            // keeps its upper bits.
            int node = GameData.streetPaths[pathStart] & 0x3fff;

            for (int step = pathStart + 1; step < pathEnd; step++)
            {
                int link = GameData.streetPaths[step] & 0x3fff;
                short next;
                // A link below 8 indexes the current node's outgoing edges: node 5 with link 2
                // uses edge starts[5] + 2. A link of 8 or more uses its low 3 bits to pick a
                // predecessor from the incoming list, then scans that predecessor's outgoing edges
                // for the one back to the current node, masking off the control flag in bit 15.
                if (link >= 8)
                {
                    next = reverse[reverseStarts[node] + (link & 7)];
                    for (int edge = starts[next]; edge < starts[next + 1]; edge++)
                    {
                        if ((targets[edge] & 0x7fff) == node)
                        {
                            // Keeps the two flag bits and replaces the placeholder with the street
                            // index.
                            streets[edge] = (short)(streets[edge] & 0x6000 | street);
                            break;
                        }
                    }
                }
                else
                {
                    int edge = starts[node] + link;
                    next = (short)(targets[edge] & 0x7fff);
                    streets[edge] = (short)(streets[edge] & 0x6000 | street);
                }
                // The step is replaced by the node it reaches, so after loading the rest of each
                // street's entries are plain node indices.
                GameData.streetPaths[step] = next;
                node = next;
            }
        }
    }


    /**
     * Fills layer 0 from four resources of equal length: key deltas, X, Y and a data table whose
     * extra last slot is not filled by the decode; a missing first resource leaves the layer empty
     * and an IOException leaves it partly read.
     */
    void loadLevelData() throws Exception
    {
        setProgress(60);
        try
        {
            InputStream oStream = MultiME.getResourceAsStream(midlet.getClass(), levelGroupsPath, "com.synevio.mobimap.g");
            if (oStream == null)
            {
                return;  // In J2ME, null means resource not found
            }
            DataInputStream oIn = new DataInputStream(oStream);
            int j = 0;
            GameData.layerSizes[j] = oIn.readShort();

            GameData.layerX[j] = new short[GameData.layerSizes[j]];
            GameData.layerY[j] = new short[GameData.layerSizes[j]];
            GameData.layerKeys[j] = new short[GameData.layerSizes[j]];
            GameData.layerData[j] = new short[GameData.layerSizes[j] + 1];

            // The same buffer serves the three following resources because each holds the same
            // number of shorts.
            int byteCount = GameData.layerSizes[j] << 1;   // (nValues << 1) = nValues * 2
            byte[] buf = new byte[byteCount];

            oIn.read(buf); // Read encoded values into buffer.
            decodeShorts(GameData.layerData[j], buf, GameData.layerSizes[j]);
            oIn.close();

            InputStream oNamesStream = MultiME.getResourceAsStream(midlet.getClass(), levelNamesPath, "com.synevio.mobimap.g");
            DataInputStream oNamesIn = new DataInputStream(oNamesStream);
            oNamesIn.read(buf);
            decodeShorts(GameData.layerX[j], buf, GameData.layerSizes[j]);
            oNamesIn.close();

            InputStream oFlagsStream = MultiME.getResourceAsStream(midlet.getClass(), levelFlagsPath, "com.synevio.mobimap.g");
            DataInputStream oFlagsIn = new DataInputStream(oFlagsStream);

            oFlagsIn.read(buf);
            decodeShorts(GameData.layerY[j], buf, GameData.layerSizes[j]);
            oFlagsIn.close();

            InputStream oDeltaStream = MultiME.getResourceAsStream(midlet.getClass(), levelDeltasPath, "com.synevio.mobimap.g");
            DataInputStream oDeltaIn = new DataInputStream(oDeltaStream);

            oDeltaIn.read(buf);
            decodeShorts(GameData.layerKeys[j], buf, GameData.layerSizes[j]);
            oDeltaIn.close();

            // Starting at -1 makes the first entry's coordinates absolute, assuming keys are never
            // -1.
            int prevKey = -1;
            short oVal = 0;
            short oNames = 0;
            short oFlags = 0;

            // keys are delta-coded; entries sharing a key store coordinates relative to the previous one
            for (int k = 0; k < GameData.layerSizes[j]; ++k)
            {
                GameData.layerKeys[j][k] += oVal;
                oVal = GameData.layerKeys[j][k];
                if (GameData.layerKeys[j][k] == prevKey)
                {
                    // Relative X values carry a bias of 256: a previous X of 1000 and a stored 300
                    // give 1000 + 300 - 256 = 1044; Y deltas are added unbiased.
                    GameData.layerX[j][k] += oNames - 256;
                    GameData.layerY[j][k] += oFlags;
                }
                prevKey = oVal;
                oNames = GameData.layerX[j][k];
                oFlags = GameData.layerY[j][k];
            }
            setProgress(80);
        }
        catch (IOException ioe) {}
    }

    /**
     * Reads three resources: address keys with per-address X and Y byte offsets, house number
     * bytes split into entries, and label prefix strings with label start offsets and types; a
     * missing first resource returns early and an IOException ends the method quietly.
     */
    void loadPointers() throws Exception
    {
        int i = 0;
        setProgress(80);
        try
        {
            InputStream tableStream = MultiME.getResourceAsStream(midlet.getClass(), pointerPath, "com.synevio.mobimap.g");
            if (tableStream == null)
            {
                return;  // In J2ME, null means resource not found
            }
            DataInputStream tableIn = new DataInputStream(tableStream);
            GameData.addressCount = tableIn.readShort();
            byte[] buf = new byte[GameData.addressCount << 1];
            GameData.addressKeys = new short[GameData.addressCount];
            tableStream.read(buf);
            decodeShorts(GameData.addressKeys, buf, GameData.addressCount);
            short keySum = 0;
            for (i = 0; i < GameData.addressCount; i++)
            {
                // the low 14 bits are delta-coded, the 0x4000 flag is kept as is
                short flag = (short)(GameData.addressKeys[i] & 0x4000);
                GameData.addressKeys[i] &= 0x3fff;
                // keySum picks up the value before the flag is OR'd back, so flags never enter the
                // running sum: raw 0x4005 then 0x0003 give 0x4005 and 8.
                keySum = GameData.addressKeys[i] += keySum;
                GameData.addressKeys[i] |= flag;
            }
            // One signed byte per address for X and then for Y, read from the same stream right
            // after the keys.
            GameData.addressOffsetsX = new byte[GameData.addressCount];
            byte offsetsX[] = GameData.addressOffsetsX;
            tableStream.read(offsetsX);
            GameData.addressOffsetsY = new byte[GameData.addressCount];
            byte[] offsetsY = GameData.addressOffsetsY;
            tableStream.read(offsetsY);
            tableIn.close();

            InputStream iStream = MultiME.getResourceAsStream(midlet.getClass(), indexPath, "com.synevio.mobimap.g");
            DataInputStream iIn = new DataInputStream(iStream);
            GameData.houseNumberLength = iIn.readShort();
            short[] numbers = GameData.houseNumbers = new short[GameData.houseNumberLength];
            int iStartsN = GameData.addressCount;
            GameData.houseNumberStarts = new short[iStartsN + 1];
            byte[] iStartsX = new byte[GameData.houseNumberLength];
            iStream.read(iStartsX);
            GameData.houseNumberStarts[0] = 0;
            // Example bytes 12, -56, -1, 7 become 12, 200, -1, 7 with houseNumberStarts[1] = 3;
            // the separator stays in numbers as -1 and the next entry starts after it.
            int k = 1;
            // -1 separates the entries; other bytes are unsigned values
            for (int j = 1; j <= GameData.houseNumberLength; j++)
            {
                numbers[j - 1] = iStartsX[j - 1];
                if (iStartsX[j - 1] == -1)
                {
                    GameData.houseNumberStarts[k++] = (short)j;
                }
                else if (numbers[j - 1] < 0)
                {
                    numbers[j - 1] += 256;
                }
            }
            // Closes the last entry at the total length, overwriting whatever the loop placed in
            // that slot.
            GameData.houseNumberStarts[GameData.addressCount] = (short)GameData.houseNumberLength;
            iIn.close();

            InputStream stringsStream = MultiME.getResourceAsStream(midlet.getClass(), stringsPath, "com.synevio.mobimap.g");
            DataInputStream stringsIn = new DataInputStream(stringsStream);
            GameData.labelCount = stringsIn.readShort();
            GameData.prefixCount = stringsIn.readByte();
            GameData.prefixes = new String[GameData.prefixCount];
            for (i = 0; i < GameData.prefixCount; i++)
            {
                // readUTF reads a two-byte length and modified UTF-8 text as defined by
                // DataInputStream.
                GameData.prefixes[i] = stringsIn.readUTF();
            }
            short labelStart = stringsIn.readShort();
            byte[] lengthbytes = new byte[GameData.labelCount];
            GameData.labelStarts = new short[GameData.labelCount + 1];
            stringsStream.read(lengthbytes);
            short stringstartpos = labelStart;
            short stringlength = 0;
            // Label offsets start at labelStart and add one length byte per label: labelStart 100
            // and lengths 4, 6 give 100, 104, 110.
            for (int j = 0; j < GameData.labelCount; j++)
            {
                GameData.labelStarts[j] = stringstartpos;
                stringlength = lengthbytes[j];
                stringstartpos = (short)(stringstartpos + stringlength);
            }
            GameData.labelStarts[GameData.labelCount] = stringstartpos;

            GameData.labelTypes = new byte[GameData.labelCount];
            stringsStream.read(GameData.labelTypes);
            stringsIn.close();
        }
        catch (IOException ioe) {}
    }

    /**
     * Reads the area tables and char table 1 from one resource, then object section 0 from
     * another; only a missing first resource is checked before reading.
     */
    void loadExtra() throws Exception
    {
        setProgress(90);
        try
        {
            InputStream extraStream = MultiME.getResourceAsStream(midlet.getClass(), extraTablePath, "com.synevio.mobimap.g");
            if (extraStream == null)
            {
                return;  // In J2ME, null means resource not found
            }
            DataInputStream extraIn = new DataInputStream(extraStream);

            readHeaderTables(extraIn);

            extraIn.close();

            InputStream nStream = MultiME.getResourceAsStream(midlet.getClass(), tableNPath, "com.synevio.mobimap.g");
            DataInputStream nIn = new DataInputStream(nStream);

            readSection(nIn, 0);

            nIn.close();

        }
        catch (IOException ioe) {}
    }

    // Reads: count, two short tables of count + 1 entries, one packed 24-bit value per entry,
    // two short tables of count entries, then char table 1.
    static void readHeaderTables(DataInputStream extraIn)
            throws IOException
    {
        short extraC = extraIn.readShort();
        GameData.areaCount = extraC;

        GameData.areaOutlineStarts = new short[extraC + 1];
        GameData.areaColors = new int[extraC];
        GameData.areaLabelX = new short[extraC];
        GameData.areaLabelY = new short[extraC];
        GameData.areaLabelStarts = new short[extraC + 1];

        byte[] tempB = new byte[((extraC + 1) << 1)]; // ((extraC + 1) << 1) = (extraC + 1) * 2
        extraIn.read(tempB);
        decodeShorts(GameData.areaOutlineStarts, tempB, extraC + 1);
        extraIn.read(tempB);
        decodeShorts(GameData.areaLabelStarts, tempB, extraC + 1);

        byte[] tempC = new byte[(extraC << 2)]; // (extraC << 2) = extraC * 4
        extraIn.read(tempC);

        // Each area takes four bytes, the first ignored and the other three packed big-endian: 00
        // 12 34 56 gives 0x123456.
        int tempD = 0;
        int tempE = 0;
        for (tempD = 0; tempD < (extraC << 2); tempE++)
        {
            GameData.areaColors[tempE] = (tempC[tempD + 3] & 0xff |
                                  (tempC[tempD + 2] & 0xff) << 8 |
                                  (tempC[tempD + 1] & 0xff) << 16);
            tempD += 4;
        }

        // Reused for the Y table, which has the same count.
        byte[] tempF = new byte[(extraC << 1)]; // (extraC << 1) = extraC * 2
        extraIn.read(tempF);
        decodeShorts(GameData.areaLabelX, tempF, extraC);

        extraIn.read(tempF);
        decodeShorts(GameData.areaLabelY, tempF, extraC);

        // Char table 1 follows the area data in the same stream, so every area table must be read
        // in full before it.
        readCharTable(extraIn, 1);
    }

    // Reads one section. Order in file: short count; three short tables of count entries;
    // a start table of count entries followed by its closing short; one more short table.
    static void readSection(DataInputStream in, int section)
            throws IOException
    {
        short count = in.readShort();
        GameData.objectCounts[section] = count;
        if(count > 0)
        {
            GameData.objectX[section]   = new short[count];
            GameData.objectY[section]   = new short[count];
            GameData.objectTypes[section] = new short[count];
            GameData.objectNameStarts[section] = new short[count + 1];
            GameData.objectRefs[section]   = new short[count];

            byte[] buf = new byte[count << 1];
            in.read(buf); decodeShorts(GameData.objectX[section], buf, count);
            in.read(buf); decodeShorts(GameData.objectY[section], buf, count);
            in.read(buf); decodeShorts(GameData.objectTypes[section], buf, count);
            in.read(buf); decodeShorts(GameData.objectNameStarts[section], buf, count);
            // The start table has count + 1 entries while buf holds only count shorts, so its
            // closing entry is read on its own.
            GameData.objectNameStarts[section][count] = in.readShort();
            in.read(buf); decodeShorts(GameData.objectRefs[section], buf, count);
        }
    }

    /**
     * Loads char table 0, which must be in place before the loaders that follow.
     */
    void loadSymbolSet() throws IOException
    {
        InputStream bnStream = MultiME.getResourceAsStream(midlet.getClass(), tableOPath, "com.synevio.mobimap.g");
        DataInputStream bnIn = new DataInputStream(bnStream);

        readCharTable(bnIn, 0);

        bnIn.close();
    }

    // Reads one char table (section): short count followed by count big-endian chars.
    static void readCharTable(DataInputStream in, int section)
        throws IOException
    {
        short count = in.readShort();
        GameData.charTableSizes[section] = count;

        byte[] tempBuf = new byte[(count << 1)]; // (count << 1) = count * 2
        GameData.charTables[section] = new char[count];
        in.read(tempBuf);

        decodeChars(GameData.charTables[section], tempBuf, count);
    }

    /**
     * Reallocates the three polygon slots, then fills section 1 and afterwards section 0; a
     * missing resource stops there with later sections null, and this method throws nothing, so
     * loadTables continues.
     */
    void loadFlagTables()
    {
        GameData.polygonPoints    = new short[3][];
        GameData.polygonParts = new short[3][];
        GameData.polygonPartCounts = new short[3];

        try
        {
            InputStream mStream = MultiME.getResourceAsStream(midlet.getClass(), tableMPath, "com.synevio.mobimap.g");
            if (mStream == null)
            {
                return;
            }
            DataInputStream mIn = new DataInputStream(mStream);

            readFlagSection(mIn, 1); // short count + short[count], then short count + short[count]

            mIn.close();

            InputStream nStream = MultiME.getResourceAsStream(midlet.getClass(), altTablePath, "com.synevio.mobimap.g");
            if (nStream == null)
            {
                return;  // In J2ME, null means resource not found
            }
            DataInputStream NIn = new DataInputStream(nStream);

            readFlagSection(NIn, 0);

            NIn.close();
        }
        catch (IOException e) {}
    }

    /**
     * The point count is not stored separately; the length of the point array gives it, while the
     * part count goes to polygonPartCounts.
     */
    static void readFlagSection(DataInputStream in, int section)
        throws IOException
    {
        short pointCount = in.readShort();
        byte[] pointBuf = new byte[(pointCount << 1)]; // (nValues << 1) = nValues * 2
        GameData.polygonPoints[section] = new short[pointCount];
        in.read(pointBuf);
        decodeShorts(GameData.polygonPoints[section], pointBuf, pointCount);

        short partCount =  in.readShort();
        GameData.polygonPartCounts[section] = partCount;

        byte[] partBuf = new byte[(partCount << 1)]; // (nValues << 1) = nValues * 2
        GameData.polygonParts[section] = new short[partCount];
        in.read(partBuf);
        decodeShorts(GameData.polygonParts[section], partBuf, partCount);
    }

    /**
     * Decodes big-endian pairs: 0x01, 0xF4 give 500 and 0xFF, 0xFE give -2; masking the low byte
     * with 0xff keeps its sign from spilling into the high byte, and bytes must hold at least 2 *
     * count entries.
     */
    static void decodeShorts(short[] values, byte[] bytes, int count)
    {
        for (int i = 0; i < count; i++)
        {
            values[i] = (short)(((bytes[i << 1] << 8) |
                    (bytes[(i << 1) | 1] & 0xff)) & 0xffff);
        }
    }

    /**
     * Same pairing as decodeShorts but producing unsigned chars: 0x04, 0x10 give char 0x0410.
     */
    static void decodeChars(char[] chars, byte[] bytes, int count)
    {
        for (int i = 0; i < count; i++)
        {
            chars[i] = (char)(((bytes[i << 1] << 8) |
                    (bytes[(i << 1) | 1] & 0xff)) & 0xffff);
        }
    }

    static {
        // Registers this class with MultiME under the given name as soon as the class is
        // initialised.
        MultiME.classLoaded("com.synevio.mobimap.g");
    }

    /**
     * Repeats the registration done in the static initialiser, for callers that invoke it
     * directly.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("com.synevio.mobimap.g");
    }

    /**
     * Only xorKey is reset; every table in GameData keeps its contents.
     */
    public static void staticSuperCleaningRoutine() {
        xorKey = 0;
    }
}
