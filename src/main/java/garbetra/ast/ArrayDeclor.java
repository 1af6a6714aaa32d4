/*
 * Declarator with array sizes: each addDim call appends one size expression, so dim.size() counts
 * the dimensions.
 */
package garbetra.ast;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain declarator; dim starts empty, so "x" and "*p" have no dimensions.
 */
public class ArrayDeclor extends Declor {
  public PlanDeclor name;
  public List<Exp> dim = new ArrayList<>();

  public ArrayDeclor(PlanDeclor name) {
    this.name = name;
  }

  public void addDim(Exp dim) {
    this.dim.add(dim);
  }
}
