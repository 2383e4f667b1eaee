/*
 * Keeps the recording as an append-only text journal in app-private storage and rebuilds a
 * RecordedTrack from it by replaying the lines in order. START, STOP, PAUSE and RESUME lines carry
 * a timestamp and open or close segments; POI lines carry an id tied to the latest point; any
 * other line is a point written as latitude#longitude#elevation#speed#timestamp. A separate
 * timestamped log file on external storage can be appended to and read back as text. Both writers
 * are synchronized, so they share the class lock.
 */
package de.dalrodex.rother_touren.recording;

import android.content.Context;
import android.location.Location;
import android.os.Environment;

import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.IOUtils;

import de.dalrodex.rother_touren.livedata.Logger;
import de.dalrodex.rother_touren.recording.gpx.Gpx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class RecordingFileHelper
{
    /**
     * Relative name, which openFileOutput and openFileInput resolve inside the app's private files
     * directory.
     */
    private static final String RECORDING_FILENAME = "recorded-track.txt";
    private static final String LOG_FILENAME       = "logovani.txt";
    private static final String ENCODING_UTF8      = "utf-8";


    /**
     * Wraps one line in a list so a single write takes the same locked path as a batch.
     */
    public static void persistLines(final Context context, final String line)
    {
        final List<String> lines = new ArrayList<>();
        lines.add(line);
        persistLines(context, lines);
    }

    public synchronized static void persistLines(final Context context, final List<String> lines)
    {
        // persistuju zaznamenane radky na disk.

        OutputStreamWriter writer = null;

        try
        {
            // An empty list never opens the file, so no file is created for it.
            if(!lines.isEmpty())
            {
                // MODE_APPEND adds to the existing journal; each line gets a trailing newline so
                // the reader sees one record per line.
                writer = new OutputStreamWriter(context.openFileOutput(RECORDING_FILENAME, Context.MODE_PRIVATE | Context.MODE_APPEND), ENCODING_UTF8);

                final StringBuilder stringBuilder = new StringBuilder();

                for(final String line : lines)
                {
                    stringBuilder.setLength(0);
                    stringBuilder.append(line);
                    stringBuilder.append("\n");
                    writer.append(stringBuilder.toString());
                }
            }
        }
        catch(IOException e)
        {
            // cannot write/append to existing file
        }
        finally
        {
            IOUtils.closeSilently(writer);
        }
    }


    /**
     * Replays the journal; for example START:1000, then 48.1#11.5#520#1.2#1500, then POI:7 give
     * one open segment starting at 1000 with one point, and POI 7 placed at 48.1, 11.5.
     */
    public static RecordedTrack readRecordingFile(final Context context)
    {
        // nactu ulozena data z disku.

        final RecordedTrack recordedTrack = new RecordedTrack();
        // Declared outside the loop so the catch can report the line that failed.
        String line = "";
        Scanner scanner = null;

        try
        {
            String fileName = RECORDING_FILENAME;
            final File file = context.getFileStreamPath(fileName);
            // A missing or unreadable file yields an empty track.
            if(file.exists() && file.canRead())
            {
                scanner = new Scanner(new InputStreamReader(context.openFileInput(fileName), ENCODING_UTF8));

                Gpx.GpxTrekPoint location;
                Location androidLocation = null;
                final List<Long> poiIds = new ArrayList<>();
                while(scanner.hasNextLine())
                {
                    line = scanner.nextLine();

                    if( line.startsWith("POI:") )
                    {
                        // The id follows the four-character prefix; the POI takes the position of
                        // the most recent point read so far.
                        final long _poiId = Long.parseLong(line.substring(4));
                        if( androidLocation != null )
                        {
                            recordedTrack.addPoi(_poiId, androidLocation);
                        }
                        else
                        {
                            poiIds.add(_poiId);
                        }
                    }
                    else if(line.startsWith("START:"))
                    {
                        // START discards the segments, their points, the attached POIs and the
                        // pause flag read so far, so only segments from the last START on survive.
                        recordedTrack.clear();
                        final long t = Long.parseLong(line.substring(6));
                        recordedTrack.createSegment(t);
                    }
                    else if(line.startsWith("STOP:"))
                    {
                        // STOP and PAUSE both close the open segment at t and differ only in the
                        // pause flag they leave set.
                        final long t = Long.parseLong(line.substring(5));
                        recordedTrack.closeSegment(t, false);
                    }
                    else if(line.startsWith("PAUSE:"))
                    {
                        final long t = Long.parseLong(line.substring(6));
                        recordedTrack.closeSegment(t, true);
                    }
                    else if(line.startsWith("RESUME:"))
                    {
                        final long t = Long.parseLong(line.substring(7));
                        // RESUME closes any segment still open and starts a new one at the same
                        // time, so the paused gap between segments is not counted in the duration.
                        recordedTrack.closeSegment(t, false);
                        recordedTrack.createSegment(t);
                    }
                    else
                    {
                        // A line with fewer than five fields throws
                        // ArrayIndexOutOfBoundsException, which stops reading like a bad number.
                        String[] segments = line.split("#");

                        location = new Gpx.GpxTrekPoint();
                        // Fields are latitude, longitude, elevation, speed and timestamp. A point
                        // read after PAUSE or STOP and before RESUME is dropped by addGpxPoint,
                        // but it still becomes the position for later POI lines.
                        final Double lat = Double.parseDouble(segments[0]);
                        final Double lng = Double.parseDouble(segments[1]);
                        location.setLatitude(lat);
                        location.setLongitude(lng);
                        location.setEle(Double.parseDouble(segments[2]));
                        location.setSpeed(Double.parseDouble(segments[3]));
                        location.setTimestamp(Long.parseLong(segments[4]));

                        recordedTrack.addGpxPoint(location);
                        // Only latitude and longitude are copied; this Location serves as the
                        // position for the POI lines that follow.
                        androidLocation = new Location("?");
                        androidLocation.setLatitude(lat);
                        androidLocation.setLongitude(lng);
                    }

                    // Attaches the POIs that arrived before any point, once the first point exists.
                    if( androidLocation != null && !poiIds.isEmpty() )
                    {
                        for(Long id : poiIds)
                        {
                            recordedTrack.addPoi(id, androidLocation);
                        }
                        poiIds.clear();
                    }
                }
            }
        }
        catch (IOException ex)
        {
            // A read error deletes the journal, so later reads start from an empty file; the track
            // built up to that point is still returned.
            context.deleteFile(RECORDING_FILENAME);
        }
        catch (NumberFormatException | ArrayIndexOutOfBoundsException ex)
        {
            // A bad number or a short line stops reading; the track parsed so far is still returned.
            Logger.INSTANCE.logCrashlytics("RecordingFileHelper::readRecordingFile() -> NumberFormatException for line: " + line);
        }
        finally
        {
            if(scanner != null)
            {
                scanner.close();
            }
        }

        return recordedTrack;
    }


    /**
     * Returns the raw journal with the platform line separator; any failure returns what was read
     * before it.
     */
    public static String readRecordingFileToString(final Context context)
    {
        final StringBuilder stringBuilder = new StringBuilder();
        Scanner scanner = null;

        try
        {
            String fileName = RECORDING_FILENAME;
            final File file = context.getFileStreamPath(fileName);
            if(file.exists() && file.canRead())
            {
                scanner = new Scanner(new InputStreamReader(context.openFileInput(fileName), ENCODING_UTF8));

                while(scanner.hasNextLine())
                {
                    stringBuilder.append(scanner.nextLine());
                    stringBuilder.append(System.getProperty("line.separator"));
                }
            }
        }
        catch (Exception ex)
        {
        }
        finally
        {
            if(scanner != null)
            {
                scanner.close();
            }
        }

        return stringBuilder.toString();
    }


    /**
     * Reads the log that logEvent appends to, line by line with the platform separator; a missing
     * file or a read error yields what was read so far.
     */
    public static String readLog(final Context context)
    {
        final StringBuilder stringBuilder = new StringBuilder();
        Scanner scanner = null;

        try
        {
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + LOG_FILENAME;
            // the log lives on external storage, so it is opened by its absolute path
            final File file = new File(fileName);
            if(file.exists() && file.canRead())
            {
                scanner = new Scanner(new InputStreamReader(new FileInputStream(file), ENCODING_UTF8));

                while(scanner.hasNextLine())
                {
                    stringBuilder.append(scanner.nextLine());
                    stringBuilder.append(System.getProperty("line.separator"));
                }
            }
        }
        catch (IOException ex)
        {

        }
        finally
        {
            if(scanner != null)
            {
                scanner.close();
            }
        }

        return stringBuilder.toString();
    }


    /**
     * Each call opens the log, appends one entry and closes it under the class lock shared with
     * persistLines, so entries from concurrent callers don't interleave.
     */
    public synchronized static void logEvent(final Context context, final String line)
    {
        OutputStreamWriter writer = null;

        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + LOG_FILENAME);

            writer = new OutputStreamWriter(new FileOutputStream(file, true), ENCODING_UTF8);
            // Each entry starts with the time as day.month.year
            // hours:minutes:seconds.milliseconds, followed by two spaces and the text.
            writer.append(CalendarUtils.format(CalendarUtils.now(), "dd.MM.yyyy HH:mm:ss.SSS") + "  " + line + "\n");
        }
        catch(IOException e)
        {
            // cannot write/append to existing file
        }
        finally
        {
            IOUtils.closeSilently(writer);
        }
    }
}
