/*
 * Turns semicolon- or tab-separated text into a Result whose columns come from getColonnes, here
 * an empty list; convert returns a new empty list for any input.
 */
package net.sf.elvono.crud.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import net.sf.elvavex.tools.text.TextUtils;
import net.sf.fenrorio.data.Result;
import net.sf.elvono.crud.storage.DataAccessLayer;

public class ResultToListConverter<TData>
{


   public List<TData> convert(final DataAccessLayer t, final Result res) throws Exception
   {
      return new ArrayList<TData>();
   }

   public Result getResult(final String stringToConvert)
   {
      final Result res = new Result("Data", getColonnes().toArray(new String[0]));
      if (stringToConvert != null && stringToConvert.length() > 0)
      {
         // Tabs become semicolons before splitting, so "a\tb;c" yields three cells, each trimmed
         // and passed through TextUtils.removeDot; String.split drops trailing empty fields.
         final Scanner s = new Scanner(stringToConvert);
         int row = res.getRowCount();
         while (s.hasNextLine())
         {
            String line = s.nextLine();
            line = line.replace('\t', ';');
            final String[] tline = line.split(";");
            int col = 0;
            for (final String word : tline)
            {
               res.setValueAt(TextUtils.removeDot(word.trim()), row, col++);
            }
            row++;
         }
      }
      // Set even when the input was null or empty and no rows were added.
      res.setForceColumnCreation(true);
      return res;
   }

   public List<String> getColonnes()
   {
      return new ArrayList<String>();
   }

}
