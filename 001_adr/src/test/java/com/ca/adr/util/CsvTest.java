/*
 * Checks that rows written by makeRow read back through readRow, across several delimiters and
 * edge cases.
 */
package com.ca.adr.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The CSV rows that carry a report request's data points. */
class CsvTest
{
  @Test
  void rowsQuoteCommasDoubleQuotesAndReadBack()
  {
    String line = Csv.makeRow(new ArrayList<>(List.of(" a,b ", "say \"hi\"", "", "c")), ',', null).toString();
    // Only the cell holding the delimiter is trimmed and quoted; inner quotes are doubled either
    // way.
    assertEquals("\"a,b\",say \"\"hi\"\",,c", line);
    assertEquals(List.of("a,b", "say \"hi\"", "", "c"), Csv.readRow(line, ',', null));
    // Unquoted cells are trimmed, a trailing delimiter adds an empty final cell, and an empty line
    // gives no cells.
    assertEquals(List.of("a", "b", ""), Csv.readRow(" a , b,", ',', null));
    assertEquals(List.of(), Csv.readRow("", ',', null));
  }

  @Test
  void quotedEdgesOtherDelimitersAndSkipping() throws Exception
  {
    List<String> cells = List.of("\"a,b", "c;d", "");
    for (char delim : new char[] { ',', ';' })
      assertEquals(cells, Csv.readRow(Csv.makeRow(new ArrayList<>(cells), delim, null), delim, null));
    assertEquals("", Csv.readCell(Csv.makeCell("", true, null).toString()));

    StringReader in = new StringReader("x\ny\n");
    // Skipping zero rows leaves the reader at its start, so one read returns just the first line.
    Csv.skipRows(0, in);
    assertEquals(List.of("x"), Csv.readRow(in, ',', new ArrayList<>()));
  }
}
