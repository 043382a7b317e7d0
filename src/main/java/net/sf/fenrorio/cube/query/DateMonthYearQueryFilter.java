package net.sf.fenrorio.cube.query;

import java.text.ParseException;

import net.sf.elvavex.tools.date.DateMonthYear;
import net.sf.fenrorio.tables.Cube;
import net.sf.fenrorio.warehouse.Field;
import net.sf.fenrorio.warehouse.TimeDimension;

/**
 * Filter on a time dimension whose level (year, month or date) follows the form of the first
 * constraint's start value.
 */
public class DateMonthYearQueryFilter extends QueryFilter
{
  private static final long serialVersionUID = 1;

  private TimeDimension timeDimension;

  public DateMonthYearQueryFilter(Cube cube)
  {
    setTimeDimension(cube.getTimeDimension());
  }

  public DateMonthYearQueryFilter(final TimeDimension timeDimension, final String value)
  {
    setTimeDimension(timeDimension);
    setConstraints(value);
  }

  public DateMonthYearQueryFilter(final Field field, final String value)
  {
    setField(field);
    // The field's parent must be a TimeDimension, or this cast throws ClassCastException.
    setTimeDimension((TimeDimension) field.getParent());
    setConstraints(value);
  }

  /**
   * @return Returns the timeDimension.
   */
  public TimeDimension getTimeDimension()
  {
    return timeDimension;
  }

  /**
   * @param timeDimension
   *          The timeDimension to set.
   */
  public void setTimeDimension(final TimeDimension timeDimension)
  {
    this.timeDimension = timeDimension;
  }

  /**
   * An explicitly set field always wins over the level derived from the constraints.
   */
  @Override
  public Field getField()
  {
    // Si un champ a été spécifié, on l'utilise
    if (super.getField() != null)
      return super.getField();

    // Si aucune donnée entrée, on choisit le niveau date
    if (constraints().size() == 0)
      return getTimeDimension().getDateLevel();

    // On prend l'unique valeur entrée (filtre de recherche unique)
    FilterConstraint fc = constraints().iterator().next();
    // Only the first constraint is read; any others never change the level chosen.
    String start = fc.getStart();

    // Pas de valeur de début : on utilise le niveau date
    if (start == null || start.trim().length() == 0)
      return getTimeDimension().getDateLevel();

    // On tente de parser
    try
    {
      final DateMonthYear dm = DateMonthYear.parse(start);
      switch (dm.getType())
      {
      case YEAR:
        return getTimeDimension().getYearLevel();
      case MONTH:
        return getTimeDimension().getMonthLevel();
      case DATE:
        return getTimeDimension().getDateLevel();
      }
    } catch (final ParseException e)
    {
      // An unparsable start fails the call rather than falling back to the date level.
      throw new RuntimeException(e);
    }

    // Reached only when the parsed type matches none of the cases above.
    return getTimeDimension().getDateLevel();
  }

}
