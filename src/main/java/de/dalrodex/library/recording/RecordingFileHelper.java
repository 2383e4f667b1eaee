/*
 * Keeps a recording as an append-only UTF-8 text file, recorded-track.txt, in the app's private
 * files, and rebuilds a RecordedTrack by replaying that file line by line. Each line is either a
 * marker (START:, STOP:, PAUSE:, RESUME: or POI: followed by a time) or a point record written as
 * lat#lon#ele#speed#time. A second file, logovani.txt on external storage, takes timestamped event
 * lines and can be read back whole. Both writers are static synchronized, so they share the class
 * lock and their appends never overlap within the process.
 */
package de.dalrodex.library.recording;

import android.content.Context;
import android.location.Location;
import android.os.Environment;

import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.IOUtils;

import de.dalrodex.library.livedata.Logger;
import de.dalrodex.library.recording.gpx.Gpx.GpxTrekPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class RecordingFileHelper {

    public static void persistLines(Context ctx, String line) {

        List<String> lines = new ArrayList<>();
        // Wraps the single line in a list so that it goes through the same synchronized append
        // path.
        lines.add(line);

        persistLines(ctx, lines);
    }

    /**
     * appends the lines to the recorded track file
     */
    public static synchronized void persistLines(Context ctx, List<String> lines) {

        OutputStreamWriter output = null;

        try {

            // An empty list returns without opening the file, so the file is not created.
            if (!lines.isEmpty()) {

                //persist all
                output = new OutputStreamWriter(ctx.openFileOutput("recorded-track.txt", Context.MODE_APPEND), "utf-8");

                StringBuilder stringBuilder = new StringBuilder();
                for (String line : lines) {
                    // The builder is reset for each line, and each line ends with "\n", which the
                    // Scanner in readRecordingFile splits on.
                    stringBuilder.setLength(0);
                    stringBuilder.append(line);
                    stringBuilder.append("\n");

                    output.append(stringBuilder.toString());
                }
            }

        } catch (IOException e) {
            //ignore
        } finally {
            // Runs even after an IOException, which is swallowed so callers never see write
            // errors; lines appended before a failure stay in the file.
            IOUtils.closeSilently(output);
        }
    }

    public static String readRecordingFileToString(Context ctx) {
        Scanner scanner = null;
        StringBuilder builder = new StringBuilder();

        try {

            File persistedFile = ctx.getFileStreamPath("recorded-track.txt");
            if (persistedFile.exists() && persistedFile.canRead()) {

                scanner = new Scanner(new InputStreamReader(ctx.openFileInput("recorded-track.txt"), "utf-8"));
                while (scanner.hasNextLine()) {
                    // Every line, the last included, is followed by the platform line separator;
                    // any exception stops the reading and returns what was gathered up to that
                    // point.
                    builder.append(scanner.nextLine()).append(System.getProperty("line.separator"));
                }

            }

        } catch (Exception e) {
            //ignore
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return builder.toString();
    }

    public static RecordedTrack readRecordingFile(Context ctx) {
        RecordedTrack track = new RecordedTrack();
        Scanner scanner = null;
        // Holds the current line so that the catch blocks can log it.
        String l = "";
        try {

            File persistedFile = ctx.getFileStreamPath("recorded-track.txt");
            if (persistedFile.exists() && persistedFile.canRead()) {

                scanner = new Scanner(new InputStreamReader(ctx.openFileInput("recorded-track.txt"), "utf-8"));
                Location lastLoc = null;
                // POI times that arrive before any point are buffered here until a point supplies
                // a location.
                List<Long> lastPoiTimes = new ArrayList<>();
                while (scanner.hasNextLine()) {
                    l = scanner.nextLine();
                    if (l.startsWith("POI:")) {
                        // A POI takes the location of the most recent point, and its time is the
                        // map key, so two POIs with the same time keep only the later one.
                        long time = Long.parseLong(l.substring(4));
                        if (lastLoc != null) {
                            track.addPoi(time, lastLoc);
                        } else {
                            lastPoiTimes.add(time);
                        }

                    } else if (l.startsWith("START:")) {
                        // START clears the track, so after the replay only the recording begun by
                        // the last START line remains.
                        track.clear();
                        track.createSegment(Long.parseLong(l.substring(6)));
                    } else if (l.startsWith("STOP:")) {
                        track.closeSegment(Long.parseLong(l.substring(5)), false);
                    } else if (l.startsWith("PAUSE:")) {
                        track.closeSegment(Long.parseLong(l.substring(6)), true);
                    } else if (l.startsWith("RESUME:")) {
                        // RESUME closes any open segment and opens a new one at the same time, so
                        // a pause is a gap between segments, not a gap inside one.
                        long time = Long.parseLong(l.substring(7));
                        track.closeSegment(time, false);
                        track.createSegment(time);
                    } else {

                        // Any other line is a point; fewer than five fields throws
                        // ArrayIndexOutOfBounds, which stops the replay like a parse error.
                        String arr[] = l.split("#");

                        GpxTrekPoint p = new GpxTrekPoint();

                        double lat = Double.parseDouble(arr[0]);
                        double lon = Double.parseDouble(arr[1]);
                        p.setLatitude(lat);
                        p.setLongitude(lon);
                        p.setEle(Double.parseDouble(arr[2]));

                        p.setSpeed(Double.parseDouble(arr[3]));
                        p.setTimestamp(Long.parseLong(arr[4]));

                        // If the last segment is closed, addGpxPoint drops the point, but it still
                        // becomes lastLoc.
                        track.addGpxPoint(p);

                        // The location used for POIs carries only latitude and longitude, with the
                        // provider "?".
                        lastLoc = new Location("?");
                        lastLoc.setLatitude(lat);
                        lastLoc.setLongitude(lon);
                    }


                    // Example: START:1000, then POI:1500, then 50.1#14.4#200#1.2#2000 opens a
                    // segment at 1000 and buffers 1500; once the point is added, this step maps
                    // 1500 to (50.1, 14.4).
                    if (lastLoc != null && !lastPoiTimes.isEmpty()) {
                        for (Long poiTime : lastPoiTimes) {
                            track.addPoi(poiTime, lastLoc);
                        }
                        lastPoiTimes.clear();
                    }

                }
            }

        } catch (IOException e) {
            // An unreadable file is deleted so that later replays start empty, while the parse
            // errors below only log and keep the file; in every case the track built so far is
            // returned.
            ctx.deleteFile("recorded-track.txt");
        } catch (NumberFormatException e) {

            Logger.INSTANCE.logCrashlytics("RecordingFileHelper::readRecordingFile() -> NumberFormatException for line: " + l);
        } catch (ArrayIndexOutOfBoundsException e) {

            // Truncated point lines are reported with the bad line, and the file is kept.
            Logger.INSTANCE.logCrashlytics("RecordingFileHelper::readRecordingFile() -> ArrayIndexOutOfBoundsException for line: " + l);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return track;
    }

    public static String readLog(Context ctx) {
        Scanner scanner = null;
        StringBuilder builder = new StringBuilder();

        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/logovani.txt";

        try {
            // absolute path on external storage, not an app-private file name
            File persistedFile = new File(fileName);
            if (persistedFile.exists() && persistedFile.canRead()) {

                scanner = new Scanner(new InputStreamReader(new FileInputStream(persistedFile), "utf-8"));
                while (scanner.hasNextLine()) {
                    builder.append(scanner.nextLine()).append(System.getProperty("line.separator"));
                }

            }

        } catch (IOException e) {

        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return builder.toString();
    }

    public static synchronized void logEvent(Context ctx, String msg) {

        OutputStreamWriter output = null;

        try {

            File logFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/logovani.txt");

            output = new OutputStreamWriter(new FileOutputStream(logFile, true), "utf-8");

            // Each entry is the current time in the pattern dd.MM.yyyy HH:mm:ss.SSS, two spaces,
            // the message and "\n"; the stream opens in append mode, which creates the file if it
            // is absent.
            output.append(CalendarUtils.format(CalendarUtils.now(), "dd.MM.yyyy HH:mm:ss.SSS") + "  " + msg + "\n");

        } catch (IOException e) {
            //ignore
        } finally {
            IOUtils.closeSilently(output);
        }
    }
}
