/*
 * Checks compiled class bytes with ASM and turns any failure into an AssertionError that carries a
 * readable report. The public verify parses the bytes through a CheckClassAdapter into a
 * ClassNode, then runs a BasicVerifier-backed Analyzer over every method. Each AnalyzerException
 * is written to one shared StringWriter, together with the failing instruction and a step-by-step
 * stack-height listing from printStackAnalysis. An error is raised only when that report is
 * non-empty, so a class with no findings passes without output. printAnalyzerResult is a separate
 * frame dump that is not called from verify.
 */
package apex.jorje.tools.bytecodeVerifier;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LookupSwitchInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TableSwitchInsnNode;
import org.objectweb.asm.tree.analysis.Analyzer;
import org.objectweb.asm.tree.analysis.AnalyzerException;
import org.objectweb.asm.tree.analysis.BasicInterpreter;
import org.objectweb.asm.tree.analysis.BasicVerifier;
import org.objectweb.asm.tree.analysis.Frame;
import org.objectweb.asm.util.CheckClassAdapter;
import org.objectweb.asm.util.Textifier;
import org.objectweb.asm.util.TraceMethodVisitor;

public class AsmBytecodeVerifier {
    /**
     * Findings from all methods are collected before anything is decided, so a class with several
     * bad methods reports every one of them in a single AssertionError instead of stopping at the
     * first.
     */
    public void verify(byte[] bytes) {
        // This check runs only when assertions are enabled.
        assert bytes != null;

        ClassReader cr = new ClassReader(bytes);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        verify(cr, pw);

        StringBuffer sb = sw.getBuffer();
        // An empty buffer means no method raised an AnalyzerException; methods skipped on
        // StackOverflowError write nothing, so they also count as passing.
        if (sb.length() > 0) {
            throw new AssertionError(sb.toString());
        }
    }

    private void verify(ClassReader reader, PrintWriter writer) {
        ClassNode classNode = new ClassNode();
        // SKIP_DEBUG drops line numbers and local variable names, so printed instructions carry no
        // source positions; each visited class event passes through the check adapter before it
        // reaches classNode.
        reader.accept(new BytecodeCheckClassAdapter(classNode, false), ClassReader.SKIP_DEBUG);

        var methods = classNode.methods;
        for (int i = 0; i < methods.size(); i++) {
            var method = methods.get(i);
            // A fresh verifier and analyzer per method keeps one method's frames out of another's
            // report; in the catch block, analyzer.getFrames() returns the frames computed before
            // the failure, and frames that were never reached stay null.
            var verifier = new BasicVerifier();
            var analyzer = new Analyzer<>(verifier);
            try {
                analyzer.analyze(classNode.name, method);
            } catch (AnalyzerException x) {
                String message = x.getMessage();
                // The header reads owner.name:desc, so a method bar with descriptor ()V in class
                // a/Foo starts as "a/Foo.bar:()V : ", followed by the failing instruction and the
                // exception message.
                writer.append(classNode.name).append(".").append(method.name).append(":").append(method.desc)
                        .append(" : ");
                Textifier textifier = new Textifier();
                TraceMethodVisitor tmv = new TraceMethodVisitor(textifier);
                // x.node is null when the exception is not tied to an instruction; in that case
                // the literal text "null" is printed in place of the instruction.
                writer.append(x.node == null ? "null" : instructionToString(x.node, tmv, textifier)).append(" : ")
                        .append(message);
                writer.println();
                printStackAnalysis(method, analyzer.getFrames(), writer, tmv, textifier);
            } catch (StackOverflowError e) {
                // ignore, just skip this method
            }
        }

        writer.flush();
    }

    /**
     * Prints each instruction of the given method, preceded by the short names of the
     * local variable and stack types of its analyzer frame ('?' when the frame is
     * unknown), followed by the method's try/catch blocks.
     *
     * @param method   the method to be printed.
     * @param analyzer the analyzer holding the frames of the method.
     * @param pw       the print writer to be used to print the disassembly.
     */
    static void printAnalyzerResult(MethodNode method, Analyzer analyzer, final PrintWriter pw) {
        // Frames are indexed by instruction position, so frames[j] describes the state before
        // method.instructions.get(j); a null entry marks code the analyzer never reached.
        Frame[] frames = analyzer.getFrames();
        Textifier printer = new Textifier();
        TraceMethodVisitor mv = new TraceMethodVisitor(printer);
        pw.println(method.name + method.desc);
        for (int j = 0; j < method.instructions.size(); ++j) {
            // accept appends this instruction's text to printer.text, so the last element of that
            // list is what gets printed after the frame columns.
            method.instructions.get(j).accept(mv);

            StringBuffer line = new StringBuffer();
            Frame frame = frames[j];
            if (frame == null) {
                line.append('?');
            } else {
                for (int k = 0; k < frame.getLocals(); ++k) {
                    line.append(getShortName(frame.getLocal(k).toString())).append(' ');
                }
                line.append(" : ");
                for (int k = 0; k < frame.getStackSize(); ++k) {
                    line.append(getShortName(frame.getStack(k).toString())).append(' ');
                }
            }
            // Pads the frame text to maxStack + maxLocals + 1 characters so the instruction column
            // lines up roughly; with maxStack 2 and maxLocals 3, shorter text is padded to 6
            // characters.
            while (line.length() < method.maxStack + method.maxLocals + 1) {
                line.append(' ');
            }
            // Adding 100000 and dropping the first digit gives a zero-padded five-digit index: j =
            // 7 becomes "100007" and then "00007".
            pw.print(Integer.toString(j + 100000).substring(1));
            pw.print(" " + line + " : " + printer.text.get(printer.text.size() - 1));
        }
        // Try/catch blocks are printed through the same visitor after all instructions, each as
        // the latest entry of printer.text.
        for (int j = 0; j < method.tryCatchBlocks.size(); ++j) {
            method.tryCatchBlocks.get(j).accept(mv);
            pw.print(" " + printer.text.get(printer.text.size() - 1));
        }
        pw.println();
    }

    /**
     * Prints step-by-step stack height analysis showing conflicts at indented branch targets.
     * 
     * @param method the method to analyze
     * @param frames the analyzer frames
     * @param writer the output writer
     * @param tmv    trace method visitor for instruction disassembly
     * @param textifier textifier for instruction printing
     */
    private static void printStackAnalysis(MethodNode method, Frame[] frames, PrintWriter writer,
                                           TraceMethodVisitor tmv, Textifier textifier) {
        // Maps each label to its incoming edges; each edge is {source instruction number, stack
        // height on arrival, label's own instruction number}, both numbers 1-based.
        var labelIncomingEdges = new HashMap<LabelNode, List<int[]>>();

        // First pass: collect all incoming edges to labels
        for (int j = 0; j < method.instructions.size(); ++j) {
            AbstractInsnNode ins = method.instructions.get(j);
            Frame frame = frames[j];
            if (frame == null) {
                continue;
            }

            int nextIdx = j + 1;
            // the stack this instruction leaves: the next frame may be merged from another edge
            int stackAfter = -1;
            // Runs the instruction on a copy of its frame with BasicInterpreter to learn the
            // height it leaves; the copy keeps the analyzer's frame unchanged. Labels, line
            // numbers and frame nodes have a negative opcode and are not executed.
            try {
                Frame after = new Frame(frame);
                if (ins.getOpcode() >= 0) {
                    after.execute(ins, new BasicInterpreter());
                }
                stackAfter = after.getStackSize();
            } catch (AnalyzerException | IndexOutOfBoundsException e) {
                // not executable from this frame: the frame's own height is used below
            }

            // Check jump instructions
            if (ins instanceof JumpInsnNode) {
                JumpInsnNode jump = (JumpInsnNode) ins;
                LabelNode target = jump.label;
                int targetIdx = method.instructions.indexOf(target);
                int opcode = ins.getOpcode();

                // Jump heights come from the opcode, not from simulation: JSR pushes a return
                // address, GOTO leaves the stack as it is, IF_ICMPEQ to IF_ACMPNE pop two values,
                // and the other conditional jumps pop one. For example, a height of 3 before
                // IF_ICMPLT gives 1 at the target.
                int stackAtTarget = frame.getStackSize();

                if (opcode == Opcodes.JSR) {
                    stackAtTarget += 1;
                } else if (opcode != Opcodes.GOTO) {
                    if (opcode >= Opcodes.IF_ICMPEQ && opcode <= Opcodes.IF_ACMPNE) {
                        stackAtTarget -= 2;
                    } else {
                        stackAtTarget -= 1;
                    }
                }

                labelIncomingEdges.computeIfAbsent(target, k -> new ArrayList<>())
                    .add(new int[]{j + 1, stackAtTarget, targetIdx + 1});
            } else if (ins instanceof TableSwitchInsnNode) {
                TableSwitchInsnNode tableSwitch = (TableSwitchInsnNode) ins;
                // A switch pops its int key, so the default and every case label are reached with
                // one less; a height of 2 before the switch gives 1 at each target, and a label
                // listed more than once gets one edge per listing.
                int stackAtSwitch = frame.getStackSize() - 1;

                labelIncomingEdges.computeIfAbsent(tableSwitch.dflt, k -> new ArrayList<>())
                    .add(new int[]{j + 1, stackAtSwitch, method.instructions.indexOf(tableSwitch.dflt) + 1});

                for (LabelNode label : tableSwitch.labels) {
                    labelIncomingEdges.computeIfAbsent(label, k -> new ArrayList<>())
                        .add(new int[]{j + 1, stackAtSwitch, method.instructions.indexOf(label) + 1});
                }
            } else if (ins instanceof LookupSwitchInsnNode) {
                LookupSwitchInsnNode lookupSwitch = (LookupSwitchInsnNode) ins;
                int stackAtSwitch = frame.getStackSize() - 1;

                labelIncomingEdges.computeIfAbsent(lookupSwitch.dflt, k -> new ArrayList<>())
                    .add(new int[]{j + 1, stackAtSwitch, method.instructions.indexOf(lookupSwitch.dflt) + 1});

                for (LabelNode label : lookupSwitch.labels) {
                    labelIncomingEdges.computeIfAbsent(label, k -> new ArrayList<>())
                        .add(new int[]{j + 1, stackAtSwitch, method.instructions.indexOf(label) + 1});
                }
            }

            // Check for fall-through
            int opcode = ins.getOpcode();
            // Conditional jumps and JSR count as falling through; returns, GOTO, ATHROW, RET and
            // both switch kinds do not.
            boolean fallsThrough = opcode != Opcodes.GOTO && opcode != Opcodes.RETURN &&
                                   opcode != Opcodes.ARETURN && opcode != Opcodes.IRETURN &&
                                   opcode != Opcodes.LRETURN && opcode != Opcodes.FRETURN &&
                                   opcode != Opcodes.DRETURN && opcode != Opcodes.ATHROW &&
                                   opcode != Opcodes.RET && !(ins instanceof TableSwitchInsnNode) &&
                                   !(ins instanceof LookupSwitchInsnNode);

            // Only fall-through into a LabelNode is recorded, because only labels are merge points
            // in this listing; falling into an ordinary instruction adds no edge.
            if (fallsThrough && nextIdx < method.instructions.size()) {
                AbstractInsnNode nextIns = method.instructions.get(nextIdx);
                if (nextIns instanceof LabelNode) {
                    labelIncomingEdges.computeIfAbsent((LabelNode) nextIns, k -> new ArrayList<>())
                        .add(new int[]{j + 1, stackAfter >= 0 ? stackAfter : frame.getStackSize(), nextIdx + 1});
                }
            }
        }

        // Second pass: print instructions, showing incoming edges at labels
        int instructionNumber = 0;
        for (int j = 0; j < method.instructions.size(); ++j) {
            // instructionNumber equals j + 1, which is the same 1-based numbering stored in
            // edge[0] and edge[2].
            instructionNumber++;
            AbstractInsnNode ins = method.instructions.get(j);
            Frame frame = frames[j];

            String stackInfo = frame != null ? String.format("[stack=%d]", frame.getStackSize()) : "[?]";
            writer.append(String.format("%3d: %-12s %s", instructionNumber, stackInfo,
                instructionToString(ins, tmv, textifier)));
            writer.println();

            // If this is a label with multiple incoming edges, show them indented
            if (ins instanceof LabelNode) {
                List<int[]> edges = labelIncomingEdges.get(ins);
                // Sources are listed only at labels with more than one incoming edge, since a
                // single edge cannot conflict.
                if (edges != null && edges.size() > 1) {
                    for (int[] edge : edges) {
                        int srcIdx = edge[0];
                        int stackAtTarget = edge[1];
                        // srcIdx is 1-based, so one is subtracted to fetch the source instruction.
                        AbstractInsnNode srcIns = method.instructions.get(srcIdx - 1);
                        writer.append(String.format("       <- from %d [stack=%d] %s%n",
                            srcIdx, stackAtTarget, instructionToString(srcIns, tmv, textifier)));
                    }
                }
            }
        }

        writer.println();

        // Analyze conflicts
        writer.println("=== EXPERIMENTAL VIBE-CODED Stack Height Analysis ===");
        boolean foundConflict = false;
        // HashMap iteration order means conflicts are not printed in instruction order.
        for (var entry : labelIncomingEdges.entrySet()) {
            List<int[]> edges = entry.getValue();
            if (edges.size() > 1) {
                // A label is in conflict when any edge's height differs from the first edge's
                // height; heights 1, 1, 2 conflict, and heights 2, 2 do not.
                int firstStack = edges.get(0)[1];
                boolean hasConflict = false;

                for (int[] edge : edges) {
                    if (edge[1] != firstStack) {
                        hasConflict = true;
                        break;
                    }
                }

                if (hasConflict) {
                    writer.println("Location may be different from an earlier message because this may be the target label and not the jump instruction to it");
                    foundConflict = true;
                    // Every edge of one label stores the same target index, so the first edge's
                    // value is used.
                    int targetIdx = edges.get(0)[2];
                    String labelName = instructionToString(entry.getKey(), tmv, textifier);
                    writer.append(String.format("CONFLICT at %s (instruction %d):%n", labelName, targetIdx));
                    for (int[] edge : edges) {
                        writer.append(String.format("  - from instruction %d with stack=%d%n", edge[0], edge[1]));
                    }
                }
            }
        }

        // Unreached instructions have null frames and add no edges in the first pass, so an empty
        // result covers only the analyzed paths.
        if (!foundConflict) {
            writer.println("No stack height conflicts detected in analyzed paths.");
            writer.println("(Conflict may be in unanalyzed code marked with [?])");
        }
    }

    /**
     * Converts an instruction to a readable string.
     */
    private static String instructionToString(AbstractInsnNode insn, TraceMethodVisitor tmv, Textifier textifier) {
        // The shared textifier is cleared first so that print emits only this instruction; this
        // means each call discards the text of the previous one.
        textifier.text.clear();
        insn.accept(tmv);
        StringWriter sw = new StringWriter();
        textifier.print(new PrintWriter(sw));
        return sw.toString().trim();
    }

    /**
     * Strips the package path and a trailing ';' from a type string: for "Ljava/lang/String;", n
     * is 10 and k drops from 18 to 17, so substring(11, 17) gives "String". A string with no '/'
     * is returned whole, including any ';'.
     */
    private static String getShortName(String name) {
        int n = name.lastIndexOf('/');
        int k = name.length();
        if(name.charAt(k - 1) == ';') {
            k--;
        }

        return n == -1 ? name : name.substring(n + 1, k);
    }

    /**
     * Wraps a ClassNode at the ASM9 API level; with checkDataFlow set to false, only the structure
     * of the visited events is checked, not data flow.
     */
    private static class BytecodeCheckClassAdapter extends CheckClassAdapter {
        private BytecodeCheckClassAdapter(ClassNode cn, boolean checkDataFlow) {
            super(Opcodes.ASM9, cn, checkDataFlow);
        }
    }
}
