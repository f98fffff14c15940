// Unpacks every resolved AAR (any scope: Robolectric itself needs androidx.test AARs) to
// target/aars/<groupId>/<artifactId>/ and swaps the artifact for its classes.jar, so that kotlinc, javac
// and surefire see an ordinary jar. Artifacts of relocated.groups get a jar that holds their classes under
// both names: relocated by scripts/relocation.rules, and as published. Writes target/aars/app-libraries.txt:
// the non-test AAR dirs in Maven's resolution order, which is aapt's -S priority order.
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def jarHandler = session.container.lookup(org.apache.maven.artifact.handler.ArtifactHandler, 'jar')
def aarsDir = new File(project.properties['aars.dir'])
def relocated = project.properties['relocated.groups'].split() as Set
def rules = new File(project.basedir, 'scripts/relocation.rules')
def appLibraries = []

def unzip = { File from, File dir ->
  new ZipFile(from).withCloseable { zip ->
    zip.entries().each { e ->
      def out = new File(dir, e.name)
      if (!out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
        throw new IllegalStateException("bad entry ${e.name} in ${from}")
      }
      if (e.directory) {
        out.mkdirs()
      } else {
        out.parentFile.mkdirs()
        zip.getInputStream(e).withCloseable { is -> out.withOutputStream { os -> os << is } }
      }
    }
  }
}

def relocate = { File jar, File out ->
  def moved = new File(out.parentFile, 'relocated-only.jar')
  new org.pantsbuild.jarjar.Main().process(rules, jar, moved)
  def seen = [] as Set
  new ZipOutputStream(out.newOutputStream()).withCloseable { zos ->
    [moved, jar].each { src ->
      new ZipFile(src).withCloseable { zip ->
        zip.entries().each { e ->
          if (e.directory || !seen.add(e.name)) return
          zos.putNextEntry(new java.util.zip.ZipEntry(e.name))
          zip.getInputStream(e).withCloseable { is -> zos << is }
          zos.closeEntry()
        }
      }
    }
  }
}

project.artifacts.findAll { it.type == 'aar' || it.groupId in relocated }.each { a ->
  def dir = new File(aarsDir, "${a.groupId}/${a.artifactId}")
  def stamp = new File(dir, '.unpacked-from')
  def classes = new File(dir, 'classes.jar')
  if (!stamp.isFile() || stamp.text != a.file.path) {
    dir.deleteDir()
    dir.mkdirs()
    if (a.type == 'aar') {
      unzip(a.file, dir)
    } else {
      classes.bytes = a.file.bytes
    }
    if (!classes.isFile()) throw new IllegalStateException("no classes.jar in ${a.file}")
    if (a.groupId in relocated) {
      def both = new File(dir, 'classes-both.jar')
      relocate(classes, both)
      both.renameTo(classes) || { classes.delete(); both.renameTo(classes) }()
    }
    stamp.text = a.file.path
  }
  a.file = classes
  a.artifactHandler = jarHandler
  // the AndroidX libraries that work-runtime brings keep their own names: their res would clash with support 28's
  // (work-runtime's own res holds only the bools its R reads)
  if (a.type == 'aar' && a.scope != 'test' && (!a.groupId.startsWith('androidx.') || a.groupId in relocated || a.groupId == 'androidx.work')) {
    appLibraries << dir.path
  }
}
new File(aarsDir, 'app-libraries.txt').text = appLibraries.collect { it + '\n' }.join('')
