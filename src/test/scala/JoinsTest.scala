/*
 * Tests run several Spark join programs and two data generators on small temporary files, then
 * check what they print or write. The run helper writes an R file of key|value lines and an S file
 * of key*value lines, captures standard output while a program's main runs on local[2], and
 * returns that output as lines. The generator tests read the files the generators write, either in
 * the working directory or next to the input. The last test feeds a line with no separator and
 * expects both a generator and a Spark job to fail.
 */
import java.io.{ByteArrayOutputStream, File}
import java.nio.file.{Files, Path}
import scala.collection.JavaConverters._
import org.apache.spark.{SparkConf, SparkContext, SparkException}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class JoinsTest {
  private def write(dir: Path, name: String, lines: String*): String =
    // Writes each line plus a line separator and returns the path as a string, ready to pass as a
    // program argument.
    Files.write(dir.resolve(name), lines.asJava).toString

  private def lines(file: String): Seq[String] = Files.readAllLines(new File(file).toPath).asScala

  // Runs a program's main on local[2], so S ("1*x 1*y" and "3*z 5*w") has two partitions and
  // keys 1 and 3 each match in one of them only.
  private def run(main: Array[String] => Unit, dir: Path): Seq[String] = {
    val r = write(dir, "R", "1|a", "2|b", "3|c", "3|c2", "4|d")
    val s = write(dir, "S", "1*x", "1*y", "3*z", "5*w")
    val out = new ByteArrayOutputStream
    Console.withOut(out) { main(Array("local[2]", r, s)) }
    // String.split drops trailing empty strings, so the final newline from println adds no empty
    // element.
    out.toString.split("\n").toSeq
  }

  @Test def hashOuterJoin(@TempDir dir: Path): Unit =
    // The expected 6 is the 4 matched pairs (key 1 with two S rows, two key-3 R rows with one S
    // row) plus the 2 R rows with keys 2 and 4.
    assertEquals(Seq("Hash number of result is 6"), run(HashOuterJoin.main, dir))

  @Test def ddr(@TempDir dir: Path): Unit =
    assertEquals(Seq("DDR number of result1 is 4", "DDR number of result2 is 2"), run(DDR.main, dir))

  @Test def der(@TempDir dir: Path): Unit =
    assertEquals(Seq("DER number of result1 is 4", "DER number of result2 is 2"), run(DER.main, dir))

  @Test def doja(@TempDir dir: Path): Unit =
    assertEquals(Seq("Duplication number of result is 6"), run(DOJA.main, dir))

  @Test def sizeGenRedrawsKeysAndStopsAtSize(@TempDir dir: Path): Unit = {
    val in = write(dir, "in", "7|a", "8|b", "9|c", "10|d", "11|e")
    // Size "0" still expects one line.
    for ((size, expected) <- Seq("3" -> Seq("a", "b", "c"), "0" -> Seq("a"))) {
      try {
        size_gen.main(Array(in, size))
        val out = lines("R_" + size)
        assertEquals(expected, out.map(_.split('|')(1)))
        out.foreach { l => val key = l.split('|')(0).toInt; assertTrue(key >= 1 && key <= 10000, l) }
      } finally new File("R_" + size).delete()
    }
  }

  @Test def selectGenNegatesSelectPercentOfKeys(@TempDir dir: Path): Unit = {
    val in = write(dir, "in", "7|a|x", "8|b")
    select_gen.main(Array(in, "100"))
    // The output suffix is 100 minus the percentage, and fields after the second are kept as they
    // are.
    assertEquals(Seq("-7|a|x", "-8|b"), lines(in + "_0"))
    select_gen.main(Array(in, "0"))
    assertEquals(Seq("7|a|x", "8|b"), lines(in + "_100"))
  }

  @Test def coGroupTableKeepsAnEmptySlotForAKeyOnOneSide(): Unit = {
    val r = Iterator(1L -> "a", 2L -> "b", 1L -> "c")
    val s = Iterator(1L -> "x", 3L -> "y")
    // Groups become Lists so that Map equality compares their contents; key 2 gets an empty S slot
    // and key 3 an empty R slot.
    val groups = new CoGroupTable(r, s).compute().map { case (k, g) => k -> g.map(_.toList).toList }.toMap
    assertEquals(Map(1L -> List(List("a", "c"), List("x")), 2L -> List(List("b"), Nil),
      3L -> List(Nil, List("y"))), groups)
  }

  @Test def lineWithoutSeparatorStopsTheRun(@TempDir dir: Path): Unit = {
    val bad = write(dir, "bad", "1|a", "2")
    assertThrows(classOf[StringIndexOutOfBoundsException], () => select_gen.main(Array(bad, "50")))
    // getOrCreate returns any context the failed job left active, so it is stopped before other
    // tests start one.
    try assertThrows(classOf[SparkException], () => DDR.main(Array("local[2]", bad, write(dir, "S", "1*x"))))
    finally SparkContext.getOrCreate(new SparkConf().setMaster("local").setAppName("cleanup")).stop()
  }
}
