/*
 * Lists and looks up objects on one system through the library's list classes, either printing
 * each entry to standard output or returning the first match. Each method runs generateList()
 * against the server, so every call is a remote round trip. printRecordFormatSource retrieves a
 * file's record formats and prints one line per field, using AS400Utils.typeToString for the data
 * type.
 */
package net.sf.elvavex.as400.routine;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400FileRecordDescription;
import com.ibm.as400.access.Command;
import com.ibm.as400.access.CommandList;
import com.ibm.as400.access.FieldDescription;
import com.ibm.as400.access.File;
import com.ibm.as400.access.FileList;
import com.ibm.as400.access.Lib;
import com.ibm.as400.access.LibList;
import com.ibm.as400.access.Program;
import com.ibm.as400.access.ProgramList;
import com.ibm.as400.access.RecordFormat;

public class Explorer {

    private final AS400 system;

    public Explorer(AS400 system) {
        this.system = system;
    }

    public void printLibraries() throws Exception {
        // Libraries are listed as objects in QSYS, with the *ALL name filter matching every
        // library.
        LibList list = new LibList(system, "QSYS", "*ALL");
        Lib[] libs = list.generateList();
        for (Lib lib : libs) {
            // Each line is the path, a tab, then the description.
            System.out.println(lib.getPath() + '\t' + lib.getDescription());
        }

    }

    public void printCommands(String library) throws Exception {
        // The library argument is passed unchanged as the list's library filter, and *ALL matches
        // every command name.
        CommandList list = new CommandList(system, library, "*ALL");
        Command[] commands = list.generateList();
        for (Command command : commands) {
            System.out.println(command.getPath() + '\t' + command.getDescription());
        }

    }

    public void printPrograms(String library) throws Exception {
        // Same pattern as printCommands, listing programs instead.
        ProgramList list = new ProgramList(system, library, "*ALL");
        Program[] programs = list.generateList();
        for (Program program : programs) {
            System.out.println(program.getPath() + '\t' + program.getDescription());
        }
    }

    public void printFiles(String library) throws Exception {
        // Same pattern again, listing files.
        FileList list = new FileList(system, library, "*ALL");
        File[] files = list.generateList();
        for (File file : files) {
            System.out.println(file.getPath() + '\t' + file.getDescription());
        }
    }

    public Lib findLib(String library) throws Exception {
        // The same QSYS listing as printLibraries, filtered by the given name; if several entries
        // match, only the first in list order is returned, and null when none match.
        LibList list = new LibList(system, "QSYS", library);
        Lib[] libs = list.generateList();
        if (libs.length > 0) {
            return libs[0];
        }
        return null;
    }

    public Command findCommand(String library, String command) throws Exception {
        // Returns the first command matching the filters, or null when the list is empty.
        CommandList list = new CommandList(system, library, command);
        Command[] commands = list.generateList();
        if (commands.length > 0) {
            return commands[0];
        }
        return null;
    }

    public Program findProgram(String library, String program) throws Exception {
        // Returns the first program matching the filters, or null when the list is empty.
        ProgramList list = new ProgramList(system, library, program);
        Program[] programs = list.generateList();
        if (programs.length > 0) {
            return programs[0];
        }
        return null;
    }

    public File findFile(String library, String file) throws Exception {
        // Returns the first file matching the filters, or null when the list is empty.
        FileList list = new FileList(system, library, file);
        File[] files = list.generateList();
        if (files.length > 0) {
            return files[0];
        }
        return null;
    }

    public void printRecordFormatSource(String path) throws Exception {
        // path is handed to AS400FileRecordDescription as given; every record format is retrieved
        // and its fields are printed in format order.
        AS400FileRecordDescription desc = new AS400FileRecordDescription(system, path);
        RecordFormat[] formats = desc.retrieveRecordFormat();
        for (RecordFormat format : formats) {
            for (FieldDescription fd : format.getFieldDescriptions()) {
                // One semicolon-separated line per field; because the type goes through
                // typeToString, a type it does not list prints an empty DataType.
                String s = "FieldName: " + fd.getFieldName()
                        + "; Length: " + fd.getLength()
                        + "; ALWNULL: " + fd.getALWNULL()
                        + "; DataType: " + AS400Utils.typeToString(fd.getDataType())
                        + "; ALIAS: " + fd.getALIAS()
                        + "; LayoutAlignment: " + fd.getLayoutAlignment()
                        + "; LayoutLength: " + fd.getLayoutLength()
                        + "; TEXT: " + fd.getTEXT()
                        + "; DDSName: " + fd.getDDSName()
                        + "; DFT: " + fd.getDFT()
                        + "; DFTCurrentValue: " + fd.getDFTCurrentValue()
                        + "; COLHDG: " + fd.getCOLHDG()
                        + "; REFFLD: " + fd.getREFFLD();
                System.out.println(s);
            }
        }
    }
}
