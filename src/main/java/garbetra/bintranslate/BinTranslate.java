/*
 * Finishes the generated assembly for SPIM. work must run before printToFile: it builds a new
 * list, leaving the constructor's list untouched, with each syshalt line turned into an exit
 * syscall and the printf, scanf and malloc routine texts appended, and makes it the new code;
 * printToFile then writes each line and a platform line separator.
 */
package garbetra.bintranslate;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the generated code what SPIM runs: syshalt becomes SPIM's exit, and the built-ins that
 * Env declares are added as routines. Like the compiled functions, they take arguments 0 to 3 in
 * $a0-$a3 and argument i >= 4 at (i - 4) * 4($sp), and they leave $t0-$t9 and $s0-$s7 alone.
 */
public class BinTranslate {
    public List<String> code = null;

    public BinTranslate(List<String> code){
        this.code = code;
    }

    /**
     * printf writes its format, replacing %d, %c and %s by the next argument and %% by '%'.
     * Storing $a1-$a3 just below $sp puts argument i >= 1 at (i - 4) * 4($sp); $k1 walks them.
     */
    private static final String PRINTF = """
        printf:
        	sw $a1, -12($sp)
        	sw $a2, -8($sp)
        	sw $a3, -4($sp)
        	move $k0, $a0
        	addiu $k1, $sp, -12
        printf_loop:
        	lb $v1, 0($k0)
        	addiu $k0, $k0, 1
        	beqz $v1, printf_end
        	move $a0, $v1
        	li $v0, 11
        	bne $v1, 37, printf_put
        	lb $v1, 0($k0)
        	addiu $k0, $k0, 1
        	move $a0, $v1
        	beq $v1, 37, printf_put
        	lw $a0, 0($k1)
        	addiu $k1, $k1, 4
        	li $v0, 1
        	beq $v1, 100, printf_put
        	li $v0, 11
        	beq $v1, 99, printf_put
        	li $v0, 4
        printf_put:
        	syscall
        	j printf_loop
        printf_end:
        	jr $ra
        """;

    /**
     * scanf reads a character at a time (SPIM's read_int would drop the rest of the line) and
     * stores through the next argument: %d an int, after white space, with an optional '-'; %c
     * the next character as a word; %s a word of non-blank bytes and a 0. The character ending
     * a %d or %s is consumed; other characters of the format are skipped.
     */
    private static final String SCANF = """
        scanf:
        	sw $a1, -12($sp)
        	sw $a2, -8($sp)
        	sw $a3, -4($sp)
        	move $k0, $a0
        	addiu $k1, $sp, -12
        scanf_loop:
        	lb $v1, 0($k0)
        	addiu $k0, $k0, 1
        	beqz $v1, scanf_end
        	bne $v1, 37, scanf_loop
        	lb $v1, 0($k0)
        	addiu $k0, $k0, 1
        	lw $fp, 0($k1)
        	addiu $k1, $k1, 4
        	li $v0, 12
        	syscall
        	beq $v1, 99, scanf_c
        scanf_skip:
        	bgt $v0, 32, scanf_word
        	li $v0, 12
        	syscall
        	j scanf_skip
        scanf_word:
        	beq $v1, 115, scanf_s
        	li $a0, 1
        	li $v1, 0
        	bne $v0, 45, scanf_digit
        	li $a0, -1
        	li $v0, 12
        	syscall
        scanf_digit:
        	blt $v0, 48, scanf_d
        	bgt $v0, 57, scanf_d
        	mul $v1, $v1, 10
        	addu $v1, $v1, $v0
        	addiu $v1, $v1, -48
        	li $v0, 12
        	syscall
        	j scanf_digit
        scanf_d:
        	mul $v1, $v1, $a0
        	sw $v1, 0($fp)
        	j scanf_loop
        scanf_s:
        	sb $v0, 0($fp)
        	addiu $fp, $fp, 1
        	li $v0, 12
        	syscall
        	bgt $v0, 32, scanf_s
        	sb $zero, 0($fp)
        	j scanf_loop
        scanf_c:
        	sw $v0, 0($fp)
        	j scanf_loop
        scanf_end:
        	jr $ra
        """;

    /**
     * malloc passes its byte count in $a0 to sbrk, whose block comes back in $v0.
     */
    private static final String MALLOC = """
        malloc:
        	li $v0, 9
        	syscall
        	jr $ra
        """;

    /**
     * Each call appends the three routines again, so it runs once per list, and only a line
     * exactly equal to "syshalt", with no indentation, is rewritten. The routines write only $k0,
     * $k1, $v0, $v1, $a0 and, in scanf, $fp, plus the three words below $sp; none of these
     * registers is in RegConst.FreeRegs.
     */
    public void work(){
        List<String> result = new ArrayList<>();
        for (String line : code) {
            // syshalt ends the main unit; service 10 is exit.
            if (line.equals("syshalt")) {
                result.add("\tli $v0, 10");
                result.add("\tsyscall");
            } else
                result.add(line);
        }
        // E.g. printf("%d%c", x, c) saves x and c from $a1 and $a2 at -12($sp) and -8($sp); $k1
        // starts at -12, so %d prints x with service 1 and %c prints c with service 11.
        // scanf("%d", &n) on " -42\n" skips the space (code 32 or less), takes '-' as sign -1,
        // builds 4 and then 4 * 10 + 2 = 42, stops at '\n' and stores -42 through &n.
        for (String routine : new String[]{PRINTF, SCANF, MALLOC})
            for (String line : routine.split("\n"))
                result.add(line);
        code = result;
    }

    /**
     * Writes code as it stands, so without work the syshalt lines go out unchanged and no routines
     * follow.
     */
    public void printToFile(BufferedWriter writer) throws IOException{
        for (String line : code) {
            writer.write(line);
            writer.newLine();
        }
    }
}
