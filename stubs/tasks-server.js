// Stand-in for the tasks service http://tasks.example/HomeAppInternal.svc/, which can't be had here.
// Node's built-in http, no packages. The app's JVM reaches it as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so it takes the absolute URLs a proxy receives.
// Usage: node tasks-server.js PORT TASKS.json [IMAGE_DIR]; PORT 0 takes a free port.
// It prints "listening on PORT", then each task it changes as a line of JSON.
const http = require('http'), fs = require('fs'), os = require('os'), path = require('path');
const [port, file, imageDir = os.tmpdir()] = process.argv.slice(2);
const tasks = JSON.parse(fs.readFileSync(file, 'utf8'));

const calls = {
  ExeGetAllTasksNew: (q) => ({
    SuperClassTaskInfo: tasks.filter((t) => t.UserId === q.UserId)
      .map((t) => ({ Id: t.Id, taskheader: t.taskheader, taskdescription: t.taskdescription })),
  }),
  ExeupdateTaskbyId: (q) => {
    const task = tasks.find((t) => t.Id === q.Id);
    if (!task) return { responseId: 0, responseText: 'No task with Id ' + q.Id };
    fs.writeFileSync(path.join(imageDir, path.basename(q.ImagePath)), Buffer.from(q.ImageData, 'base64'));
    Object.assign(task, { Remarks: q.Remarks, Amount: q.Amount, lat: q.lat, lon: q.lon,
      ReportedBy: q.UserId, ImagePath: q.ImagePath });
    console.log(JSON.stringify(task));
    return { responseId: 1, responseText: 'Task updated' };
  },
  ExeAddTask: (q) => {
    const task = { Id: String(Math.max(0, ...tasks.map((t) => Number(t.Id))) + 1), UserId: q.UserId,
      taskheader: q.taskheader, taskdescription: q.taskdescription };
    tasks.push(task);
    console.log(JSON.stringify(task));
    return { responseId: 1, responseText: 'Task added' };
  },
};

const server = http.createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const call = calls[new URL(req.url, 'http://tasks.example').pathname.split('/').pop()];
    if (req.method !== 'POST' || !call) {
      res.writeHead(404);
      return res.end();
    }
    let answer;
    try {
      answer = JSON.stringify(call(JSON.parse(body)));
    } catch (e) {
      res.writeHead(400);
      return res.end(String(e));
    }
    res.writeHead(200, { 'Content-Type': 'application/json' });
    res.end(answer);
  });
});
server.listen(Number(port), '127.0.0.1', () => console.log('listening on ' + server.address().port));
