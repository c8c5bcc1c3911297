// Android packaging for a plain Maven build (run by gmavenplus in `initialize`):
// 1. unpacks each resolved AAR under target/aar/ and puts its classes.jar (and libs/*.jar) on the class paths;
// 2. merges the AARs' <application> entries into the app manifest;
// 3. builds one resource table with aapt (app res, npm libraries' res, every AAR's res) and writes R for the app
//    and for each library package, with the final ids;
// 4. tells Robolectric where the resource table and the merged manifest are;
// 5. adds the further source folders (R, stubs/, the npm libraries' Android sources).
import java.util.jar.JarOutputStream
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

File base = project.basedir
File target = new File(project.build.directory)
String appPackage = project.properties['android.package']
String frameworkRes = project.properties['android.frameworkRes']
File aarRoot = new File(target, 'aar')
aarRoot.mkdirs()

// ---- 1. AAR classes on the class paths
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.extension = 'jar'
jarHandler.language = 'java'

def unzip = { File zip, File dest ->
  new ZipFile(zip).withCloseable { zf ->
    zf.entries().each { e ->
      File f = new File(dest, e.name)
      if (e.directory) {
        f.mkdirs()
      } else {
        f.parentFile.mkdirs()
        f.withOutputStream { out -> out << zf.getInputStream(e) }
      }
    }
  }
}

// aapt 10 (API 29) rejects some newer resource forms; rewrite the unpacked copies.
def copyTree = { File from, File to, Closure keep ->
  from.eachFileRecurse { f ->
    String rel = from.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    if (f.isFile() && keep(rel)) {
      File out = new File(to, rel)
      out.parentFile.mkdirs()
      out.bytes = f.bytes
    }
  }
}

def fixRes = { File res ->
  if (!res.isDirectory()) return
  res.listFiles().each { dir ->
    def m = dir.name =~ /-v(\d+)/
    if (m.find() && (m.group(1) as int) > 29) dir.deleteDir()
  }
  Map macros = [:]
  res.listFiles().findAll { it.name.startsWith('values') }.each { dir ->
    dir.listFiles().findAll { it.name.endsWith('.xml') }.each { f ->
      (f.text =~ /<macro name="([^"]+)">([^<]*)<\/macro>/).each { all, name, value -> macros[name] = value }
    }
  }
  res.eachFileRecurse { f ->
    if (!f.name.endsWith('.xml')) return
    String text = f.text
    String fixed = text
    if (f.parentFile.name.startsWith('values')) {
      fixed = fixed.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
      fixed = fixed.replaceAll(/<macro name="[^"]+">[^<]*<\/macro>/, '')
      fixed = fixed.replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
      fixed = fixed.replaceAll(/<attr format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
      fixed = fixed.replaceAll(/<dimen name="([^"]+)">([^<]*%)<\/dimen>/, '<item type="dimen" name="$1">$2</item>')
      fixed = fixed.replaceAll(/<attr name="android:lStar"\s*\/>/, '')
    }
    if (f.parentFile.name.startsWith('layout')) {
      fixed = fixed.replace('"@id/', '"@+id/')
    }
    macros.each { name, value -> fixed = fixed.replace("@macro/${name}", value) }
    if (fixed != text) f.text = fixed
  }
}

List aarDirs = []
List extraArtifacts = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
  File dir = new File(aarRoot, "${a.groupId}_${a.artifactId}")
  File stamp = new File(dir, '.unpacked')
  if (!stamp.exists() || stamp.text != a.file.absolutePath) {
    dir.deleteDir()
    unzip(a.file, dir)
    fixRes(new File(dir, 'res'))
    stamp.text = a.file.absolutePath
  }
  File classes = new File(dir, 'classes.jar')
  if (!classes.exists()) new JarOutputStream(new FileOutputStream(classes)).close()
  a.file = classes
  a.artifactHandler = jarHandler
  new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { j ->
    def extra = new DefaultArtifact(a.groupId, "${a.artifactId}-${j.name - '.jar'}", a.version, a.scope, 'jar', null, jarHandler)
    extra.file = j
    extraArtifacts << extra
  }
  aarDirs << dir
}
def all = new LinkedHashSet(project.artifacts)
all.addAll(extraArtifacts)
project.artifacts = all

// ---- npm libraries (react-native-bootsplash, react-native-code-push): Android sources and res
File npm = new File(base, 'node_modules')
List npmSources = [
  'react-native-bootsplash/android/src/main/java',
  'react-native-bootsplash/android/src/newarch',
  'react-native-code-push/android/app/src/main/java',
].collect { new File(npm, it) }
npmSources.each { if (!it.isDirectory()) throw new IllegalStateException("${it} is missing: run npm ci first") }
File npmRes = new File(target, 'npm-res/react-native-bootsplash')
if (!npmRes.exists()) {
  // public.xml only matters when the library is built on its own; aapt rejects it in an app build.
  copyTree(new File(npm, 'react-native-bootsplash/android/src/main/res'), npmRes) { it != 'values/public.xml' }
  fixRes(npmRes)
}

// What react-native-bootsplash's Gradle build would generate: its BuildConfig and its codegen spec in its package.
File npmGen = new File(target, 'generated-sources/npm/com/zoontek/rnbootsplash')
npmGen.mkdirs()
new File(npmGen, 'BuildConfig.java').text = 'package com.zoontek.rnbootsplash;\n\npublic final class BuildConfig {\n' +
    '  public static final boolean DEBUG = false;\n  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;\n}\n'
new File(npmGen, 'NativeRNBootSplashSpec.java').text = new File(npm,
    'react-native-bootsplash/android/app/build/generated/source/codegen/java/com/facebook/fbreact/specs/NativeRNBootSplashSpec.java')
    .text.replace('package com.facebook.fbreact.specs;', 'package com.zoontek.rnbootsplash;')
npmSources << new File(target, 'generated-sources/npm')

// ---- 2. merged manifest
def dbf = DocumentBuilderFactory.newInstance()
dbf.namespaceAware = true
String ANDROID = 'http://schemas.android.com/apk/res/android'
String TOOLS = 'http://schemas.android.com/tools'
def appDoc = dbf.newDocumentBuilder().parse(new File(base, 'src/main/AndroidManifest.xml'))
def appApplication = appDoc.getElementsByTagName('application').item(0)
def stripTools
stripTools = { node ->
  if (node.nodeType != org.w3c.dom.Node.ELEMENT_NODE) return
  def attrs = node.attributes
  (0..<attrs.length).collect { attrs.item(it) }.each { at ->
    if (at.namespaceURI == TOOLS || at.nodeName == 'xmlns:tools') node.removeAttributeNode(at)
    else if (at.value.contains('${applicationId}')) at.value = at.value.replace('${applicationId}', appPackage)
  }
  def kids = node.childNodes
  (0..<kids.length).each { stripTools(kids.item(it)) }
}
def elements = { parent -> def k = parent.childNodes; (0..<k.length).collect { k.item(it) }.findAll { it.nodeType == org.w3c.dom.Node.ELEMENT_NODE } }
aarDirs.each { dir ->
  File mf = new File(dir, 'AndroidManifest.xml')
  if (!mf.exists()) return
  def doc = dbf.newDocumentBuilder().parse(mf)
  def app = doc.getElementsByTagName('application').item(0)
  if (app == null) return
  elements(app).each { child ->
    String name = child.getAttributeNS(ANDROID, 'name')
    def same = elements(appApplication).find { it.nodeName == child.nodeName && name && it.getAttributeNS(ANDROID, 'name') == name }
    if (same != null) {
      elements(child).findAll { it.nodeName == 'meta-data' }.each { md ->
        String mdName = md.getAttributeNS(ANDROID, 'name')
        if (!elements(same).any { it.nodeName == 'meta-data' && it.getAttributeNS(ANDROID, 'name') == mdName }) {
          def copy = appDoc.importNode(md, true)
          stripTools(copy)
          same.appendChild(copy)
        }
      }
    } else {
      def copy = appDoc.importNode(child, true)
      stripTools(copy)
      appApplication.appendChild(copy)
    }
  }
}
stripTools(appDoc.documentElement)
File mergedManifest = new File(target, 'merged/AndroidManifest.xml')
mergedManifest.parentFile.mkdirs()
TransformerFactory.newInstance().newTransformer().transform(new DOMSource(appDoc), new StreamResult(mergedManifest))

// ---- 3. aapt: one resource table, R for the app and every library package
File rDir = new File(target, 'generated-sources/r')
File symbols = new File(target, 'r-txt')
File apk = new File(target, 'resources.ap_')
rDir.deleteDir(); rDir.mkdirs(); symbols.mkdirs()
List cmd = ['aapt', 'package', '-f', '--no-crunch', '--auto-add-overlay', '-m', '-J', rDir.path,
            '-M', mergedManifest.path, '-I', frameworkRes, '-F', apk.path, '--output-text-symbols', symbols.path,
            '-S', new File(base, 'src/main/res').path, '-S', npmRes.path]
aarDirs.each { dir -> if (new File(dir, 'res').isDirectory()) cmd += ['-S', new File(dir, 'res').path] }
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessOutput(err, err)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n${err}")

// final ids by type and name, from aapt's own symbols
Map finalIds = [:]
List finalLines = new File(symbols, 'R.txt').readLines()
finalLines.each { line ->
  def p = line.split(' ', 4)
  if (p.length == 4) finalIds["${p[1]} ${p[2]}"] = line
}
def writeR = { String pkg, List lines ->
  Map byType = new TreeMap()
  lines.each { line ->
    def p = line.split(' ', 4)
    if (p.length < 4) return
    String key = "${p[1]} ${p[2]}"
    String real = finalIds[key]
    if (real == null && p[2] == 'ColorStateListItem_android_lStar') {
      real = finalIds['styleable ColorStateListItem_lStar']?.replace('ColorStateListItem_lStar', 'ColorStateListItem_android_lStar')
    }
    if (real == null) return
    byType.computeIfAbsent(p[1]) { [] } << real
  }
  StringBuilder sb = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
  byType.each { type, entries ->
    sb << "  public static final class ${type} {\n"
    entries.each { e ->
      def q = e.split(' ', 4)
      sb << "    public static final ${q[0]} ${q[2]} = ${q[3]};\n"
    }
    sb << '  }\n'
  }
  sb << '}\n'
  File out = new File(rDir, pkg.replace('.', '/') + '/R.java')
  out.parentFile.mkdirs()
  out.text = sb.toString()
}
aarDirs.each { dir ->
  File rtxt = new File(dir, 'R.txt')
  File mf = new File(dir, 'AndroidManifest.xml')
  if (!rtxt.exists() || rtxt.length() == 0 || !mf.exists()) return
  String pkg = dbf.newDocumentBuilder().parse(mf).documentElement.getAttribute('package')
  if (pkg && pkg != appPackage) writeR(pkg, rtxt.readLines())
}
writeR('com.zoontek.rnbootsplash', finalLines)

// ---- 4. Robolectric: binary resources and merged manifest
File testConfig = new File(target, 'test-classes/com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = "android_resource_apk=${apk.absolutePath}\nandroid_merged_manifest=${mergedManifest.absolutePath}\n" +
    "android_custom_package=${appPackage}\n"

// ---- 5. source folders
project.addCompileSourceRoot(rDir.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)
npmSources.each { project.addCompileSourceRoot(it.path) }
